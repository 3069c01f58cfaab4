/*
 * Declares the calls a game makes into a channel platform: account actions, payment, sharing and
 * UI, statistics hooks, and Activity lifecycle events that the hosting Activity forwards one for
 * one. It holds no state or code of its own, so each implementation decides what every call does.
 */
package com.lanberix.funcell.common.sdk.api;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What the game calls on a channel platform, from its Activity.
 */
public interface IThirdPlatform {

    void doInit();

    String getPlatFormName();

    int getPlatFormId();

    String getDownloadUrl();

    void doRegister();

    int exitGame();

    void GameToPlatformLogout();

    void doLogin();

    void doBBS();

    void doCenter(int type, String mess);

    void doFeedback();

    void TotalUI(String uiname);

    void doFacebookShare(String title, String subtitle, String description, String imageurl, String contenturl);

    void showLogo();

    void startCopyFiles();

    /**
     * The tests fill this Bundle with MONEY as a float, ORDER_STRING, PAY_ITEM_STRING,
     * PAY_ITEM_NAME and PAY_ITEM_NUM as an int.
     */
    void doPay(Bundle bundle);

    void doLevelChange();

    void doActivateStaticstics();

    void doAntiAddictionQuery(String uid, String accessToken);

    void doIntoGameStaticstics();

    void doSdkOther(int type, String mess);

    void doSdkStatistics();

    void doSdkNotifyZone();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onBackPressed();

    void onDestroy();

    void onNewIntent(Intent intent);

    /**
     * Forwarded so that SDKs which start their own activities get their results back.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
