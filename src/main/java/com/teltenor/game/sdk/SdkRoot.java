package com.teltenor.game.sdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.teltenor.game.sdk.base.IActivity;
import com.teltenor.game.sdk.base.IGameSdk;

/**
 * The game's entry into the SDK: holds the game activity and the channel's SDK.
 */
public class SdkRoot {

    private static Activity activity;
    private static IGameSdk gameSdk;

    public static void setActivity(Activity act) {
        activity = act;
    }

    public static void setGameSdk(IGameSdk sdk) {
        gameSdk = sdk;
    }

    public static IGameSdk getGameSdk() {
        return gameSdk;
    }

    public static Drawable getAppIcon() {
        return ((IActivity) activity).getAppIcon();
    }

    /**
     * Asks the player to install the APK downloaded to cachePath.
     */
    public static void promptInstall(String cachePath) {
        new Thread(new InstallPromptRunnable(activity, cachePath)).start();
    }
}
