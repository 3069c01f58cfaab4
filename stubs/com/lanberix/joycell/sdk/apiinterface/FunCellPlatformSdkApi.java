/*
 * Stand-in for the maker's platform account SDK, a sign-in service that is not served here.
 * init succeeds; login signs a guest in when guest login is allowed, with a new fid and token each
 * time, and else fails with 1001 (cancelled: there is no login screen here); recharge answers
 * unpaid; ATS and lifecycle calls are logged under the tag "FunCellPlatform".
 */
package com.lanberix.joycell.sdk.apiinterface;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import java.util.UUID;

public class FunCellPlatformSdkApi {
    private static final String TAG = "FunCellPlatform";
    private static FunCellPlatformSdkApi instance = null;

    private boolean allowGuestLogin = false;
    private LogoutCallBack logoutCallBack = null;

    public static synchronized FunCellPlatformSdkApi getInstance() {
        if (instance == null) {
            instance = new FunCellPlatformSdkApi();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String appKey, InitCallBack callBack) {
        Log.i(TAG, "init appId=" + appId + " appKey=" + appKey);
        callBack.initSuccess();
    }

    public void setAllowGuestLogin(boolean allow) {
        Log.i(TAG, "setAllowGuestLogin " + allow);
        allowGuestLogin = allow;
    }

    public void setWindowMode(boolean windowMode) {
        Log.i(TAG, "setWindowMode " + windowMode);
    }

    /**
     * Registers the callback that runs when the user logs out in the platform's window.
     */
    public void logout(LogoutCallBack callBack) {
        Log.i(TAG, "logout callback registered");
        logoutCallBack = callBack;
    }

    /**
     * The user logs out in the platform's window. Only tests call this.
     */
    public void logoutFromWindow() {
        Log.i(TAG, "user logged out in the platform window");
        if (logoutCallBack != null) {
            logoutCallBack.logout();
        }
    }

    public void login(LoginCallBack callBack) {
        if (allowGuestLogin) {
            String fid = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            Log.i(TAG, "guest login fid=" + fid);
            callBack.loginSuccess(token, fid);
        } else {
            Log.i(TAG, "login cancelled: no login screen");
            callBack.loginFail(1001, "login cancelled");
        }
    }

    public void recharge(FunPayInfo payInfo, RechargeCallBack callBack) {
        Log.i(TAG, "recharge " + payInfo + ": unpaid");
        callBack.rechargeFail(1, "unpaid");
    }

    public void SubmitAtsLevelUp(Activity activity, String level) {
        Log.i(TAG, "SubmitAtsLevelUp " + level);
    }

    public void SubmitAtsPayInfo(Activity activity, String money) {
        Log.i(TAG, "SubmitAtsPayInfo " + money);
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged " + newConfig);
    }
}
