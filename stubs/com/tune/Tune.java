/*
 * Stand-in for Tune's ad attribution SDK, a service not served here. It measures nothing: each
 * call is logged under the tag "Tune".
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tune {
    private static final String TAG = "Tune";
    private static Tune instance = null;

    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init advertiserId=" + advertiserId + " conversionKey=" + conversionKey);
        instance = new Tune();
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void setAndroidId(String androidId) {
        Log.i(TAG, "setAndroidId " + androidId);
    }

    public void setDeviceId(String deviceId) {
        Log.i(TAG, "setDeviceId " + deviceId);
    }

    public void setMacAddress(String macAddress) {
        Log.i(TAG, "setMacAddress " + macAddress);
    }

    /**
     * The listener is dropped, so it never hears back, unlike Tune, which calls it with each
     * measured action's result.
     */
    public void setListener(TuneListener listener) {
        Log.i(TAG, "setListener");
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources " + activity.getClass().getName());
    }

    public void measureSession() {
        Log.i(TAG, "measureSession");
    }
}
