/*
 * Replacement for TalkingData's game analytics SDK (com.tendcloud.tenddata), which no registry
 * serves. It records each call, with the values given, as one log line under the tag
 * "TalkingData", instead of sending it to TalkingData's servers.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String partnerId) {
        Log.i(TAG, "init appId=" + appId + " partnerId=" + partnerId + " package=" + context.getPackageName());
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getClass().getName());
    }

    public static void onEvent(String eventId, Map<String, Object> eventData) {
        Log.i(TAG, "onEvent " + eventId + " " + eventData);
    }
}
