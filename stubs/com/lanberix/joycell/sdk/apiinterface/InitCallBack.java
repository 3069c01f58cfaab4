/*
 * Stand-in for the platform account SDK's init callback (a sign-in service not served here).
 */
package com.lanberix.joycell.sdk.apiinterface;

public interface InitCallBack {
    void initSuccess();

    void initFail(String errorCode, String errorMsg);
}
