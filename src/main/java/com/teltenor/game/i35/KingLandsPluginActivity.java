/*
 * A plugin activity that sets up the platform SDK. InitSdk registers this activity with SdkRoot,
 * reads a channel id from the application's manifest metadata, and passes it to SwiPlatform
 * together with the fixed platform and game ids from GameConstant. setGameSdk installs a GameSdk
 * into SdkRoot.
 */
package com.teltenor.game.i35;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiPlatformSettings;
import com.teltenor.game.sdk.SdkRoot;
import com.teltenor.game.sdk.base.IActivity;
import com.teltenor.game.sdk.base.PluginActivity;
import com.teltenor.game.sdk.i35.GameConstant;
import com.teltenor.game.sdk.i35.GameSdk;

public class KingLandsPluginActivity extends PluginActivity implements IActivity {

    /**
     * Null until readMetaDataFromApplication succeeds. Once set, it holds the string form of an
     * int.
     */
    String channelId;

    @Override
    public String getAppName() {
        return null;
    }

    @Override
    public int getAppIconId() {
        return 0;
    }

    @Override
    public Drawable getAppIcon() {
        return null;
    }

    @Override
    public Drawable getInfoIcon() {
        return null;
    }

    @Override
    public void InitSdk() {
        SdkRoot.setActivity(this);
        // Must come before the settings are built, or channelId would still be null when passed to
        // setChannelId.
        readMetaDataFromApplication();
        SwiPlatformSettings swiPlatformSettings = new SwiPlatformSettings();
        swiPlatformSettings.setPlatfromId(GameConstant.platfromId);
        swiPlatformSettings.setGameId(GameConstant.gameId);
        swiPlatformSettings.setChannelId(channelId);
        SwiPlatform.getInstance().init(getApplicationContext(), swiPlatformSettings);
    }
    
    private void readMetaDataFromApplication() {
        PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 when the key is absent or is not an int, so a missing entry
            // yields the string "0" rather than an error.
            channelId = String.valueOf(appInfo.metaData.getInt("channelId"));
            Log.i("TAG", "channelId=" + channelId);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void setGameSdk() {
        SdkRoot.setGameSdk(new GameSdk());
    }

}
