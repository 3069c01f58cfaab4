/*
 * Stand-in for AppsFlyer's ad attribution SDK: the versions served lack the calls made here. It
 * measures nothing: each call is logged under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setImeiData(Context context, String imei) {
        Log.i(TAG, "setImeiData " + imei);
    }

    public void setAndroidIdData(Context context, String androidId) {
        Log.i(TAG, "setAndroidIdData " + androidId);
    }

    public void init(Context context, String devKey) {
        Log.i(TAG, "init devKey=" + devKey);
    }
}
