/*
 * Part of the stand-in for Google Play in-app billing (see IabHelper): one purchase that the
 * Play Store records for the user.
 */
package com.lanberix.joycell.google.util;

import org.json.JSONObject;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;
    private final String token;

    Purchase(String orderId, String packageName, String sku, long purchaseTime, int purchaseState,
             String developerPayload, String token) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    /**
     * The Play Store signs with Google's private key, which the stand-in does not have.
     */
    public String getSignature() {
        return "";
    }

    /**
     * Rebuilt from the fields on each call, unlike Google's sample Purchase, which returns the
     * JSON exactly as the Play Store sent it.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", purchaseTime).put("purchaseState", purchaseState)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + getOriginalJson();
    }
}
