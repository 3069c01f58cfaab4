/*
 * Stand-in for the platform account SDK's payment order (a sign-in service not served here).
 */
package com.lanberix.joycell.sdk.apiinterface;

public class FunPayInfo {
    private String cpOrderId;
    private int price;
    private int amount;
    private String productName;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        return "order=" + cpOrderId + " price=" + price + " amount=" + amount + " product=" + productName;
    }
}
