package com.teltenor.game.sdk.base;

import android.graphics.drawable.Drawable;

/**
 * What the game's main activity tells the SDK about itself.
 */
public interface IActivity {

    String getAppName();

    int getAppIconId();

    Drawable getAppIcon();

    Drawable getInfoIcon();

    void InitSdk();

    void setGameSdk();
}
