/*
 * Stand-in for the platform account SDK's login callback (a sign-in service not served here).
 */
package com.lanberix.joycell.sdk.apiinterface;

public interface LoginCallBack {
    void loginSuccess(String token, String fid);

    void loginFail(int errorCode, String errorMsg);
}
