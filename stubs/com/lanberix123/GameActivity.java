/*
 * Example game Activity: it does the game's part and no more. It starts the three adapters and
 * hands its lifecycle on to them.
 */
package com.lanberix123;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanberix.funcell.common.sdk.api.IThirdPlatform;
import com.lanberix.funcell.sdk.crash.api.IThirdCrash;
import com.lanberix.funcell.sdk.crash.api.ThirdCrash;
import com.lanberix.funcell.sdk.takingdata.api.ThirdStats;
import com.lanberix.joycell.google.api.ThirdSdk;

public class GameActivity extends Activity {
    public IThirdCrash crash;
    public IThirdPlatform platform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crash = ThirdCrash.Instance();
        crash.init(this);
        ThirdStats.init(this);
        platform = new ThirdSdk(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.onResume();
        ThirdStats.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.onPause();
        ThirdStats.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        platform.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onConfigurationChanged(newConfig);
    }
}
