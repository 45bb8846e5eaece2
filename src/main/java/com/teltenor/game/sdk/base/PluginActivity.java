package com.teltenor.game.sdk.base;

import android.os.Bundle;

import com.teltenor.game.sdk.SdkRoot;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's main activity: sets up the channel's SDK on create and forwards the lifecycle to it.
 */
public abstract class PluginActivity extends UnityPlayerActivity implements IActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGameSdk();
        InitSdk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkRoot.getGameSdk().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkRoot.getGameSdk().onPause();
    }

    @Override
    protected void onDestroy() {
        SdkRoot.getGameSdk().onDestroy();
        super.onDestroy();
    }
}
