/*
 * Stand-in for the platform account SDK's recharge callback (a sign-in service not served here).
 */
package com.lanberix.joycell.sdk.apiinterface;

public interface RechargeCallBack {
    void rechargeSuccess(String orderId);

    void rechargeFail(int errorCode, String errorMsg);
}
