/*
 * Stand-in for the game's side of the platform: what the game receives from the adapters is
 * logged under the tag "PlatformInterface". The game pay server's address is the system property
 * funcell.pay.callback.
 */
package com.lanberix123;

import android.util.Log;

public class PlatformInterface {
    private static final String TAG = "PlatformInterface";

    private static int domainHost;
    private static int level = 1;
    private static final PlatformConfig m_platformConfig = new PlatformConfig();

    public interface InitPlatformCallback {
        void initSuccess();

        void initFailure();
    }

    public static class PlatformConfig {
        public String getFunc_pay_callback() {
            return System.getProperty("funcell.pay.callback", "");
        }
    }

    public static void setDomainHost(int id) {
        domainHost = id;
        Log.i(TAG, "setDomainHost " + id);
    }

    public static PlatformConfig getM_platformConfig() {
        return m_platformConfig;
    }

    /**
     * The game has nothing to wait for: it is ready at once.
     */
    public static void setInitPlatformCallback(InitPlatformCallback callback) {
        callback.initSuccess();
    }

    public static void LoginSuccess(String token, String uid, String name, String sessionId, String extra) {
        Log.i(TAG, "LoginSuccess token=" + token + " uid=" + uid + " name=" + name + " session=" + sessionId
                + " extra=" + extra);
    }

    public static void LoginCancelNormal(int type) {
        Log.i(TAG, "LoginCancelNormal " + type);
    }

    public static void PlatformToGameLogoutNormal() {
        Log.i(TAG, "PlatformToGameLogoutNormal");
    }

    public static void doPayCallback(String order) {
        Log.i(TAG, "doPayCallback " + order);
    }

    public static void getOrderListFromSDK(String order) {
        Log.i(TAG, "getOrderListFromSDK " + order);
    }

    public static int GetLevel() {
        return level;
    }

    public static void SetLevel(int newLevel) {
        level = newLevel;
    }
}
