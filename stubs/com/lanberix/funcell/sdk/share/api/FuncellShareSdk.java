/*
 * Stand-in for the Facebook share SDK: its share dialog can't run here. init starts the real
 * Facebook SDK; a share is logged under the tag "FuncellShareSdk".
 */
package com.lanberix.funcell.sdk.share.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;

public class FuncellShareSdk {
    private static final String TAG = "FuncellShareSdk";

    public static void init(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        Log.i(TAG, "init Facebook appId=" + FacebookSdk.getApplicationId());
    }

    public static void FacebookShare(String title, String contentUrl, String description) {
        Log.i(TAG, "FacebookShare title=" + title + " url=" + contentUrl + " description=" + description);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + "," + resultCode);
    }
}
