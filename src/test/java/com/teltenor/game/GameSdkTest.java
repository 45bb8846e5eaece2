/*
 * Checks the game-side glue around the platform. Starting the game's activity initializes
 * SwiPlatform with the ids from the manifest and installs GameSdk as SdkRoot's SDK; destroying it
 * releases the floating ball and stops its service; a finished login yields an open id and a
 * signature through getExtraValue; and promptInstall shows a dialog whose positive button starts
 * the package installer. Each test begins with TestHost.startGame, which starts the shared
 * loopback server once, captures printed lines and builds the game activity.
 */
package com.teltenor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiPlatformSettings;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.service.SWISuspensionService;
import com.renvarex.platform.service.SWIWindowManager;
import com.teltenor.game.i35.KingLandsPluginActivity;
import com.teltenor.game.sdk.SdkRoot;
import com.teltenor.game.sdk.base.IGameSdk;
import com.teltenor.game.sdk.i35.GameSdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    @Test
    public void startingTheGameInitsThePlatformWithTheManifestChannel() {
        ActivityController<KingLandsPluginActivity> game = TestHost.startGame();

        SwiPlatformSettings settings = SwiPlatform.getInstance().getSwiPlatformSettings();
        // Platform "35i", game 1 and channel 1001 are the values the other tests also build their
        // URLs from.
        assertEquals("35i", settings.getPlatfromId());
        assertEquals("1", settings.getGameId());
        assertEquals("1001", settings.getChannelId());
        assertTrue(SdkRoot.getGameSdk() instanceof GameSdk);
        assertEquals(game.get().getApplicationContext(),
                SwiPlatform.getInstance().getApplicationContext());
    }

    @Test
    public void destroyingTheGameReleasesTheFloatingBall() {
        ActivityController<KingLandsPluginActivity> game = TestHost.startGame();
        PlatformInternal.getInstance().LoginComplete();
        // The window is created explicitly so the destroy below has a ball to release.
        SWIWindowManager.createWindow(RuntimeEnvironment.getApplication());

        // Destroying the game activity must remove the window, clear the allow-showing flag and
        // stop the suspension service.
        game.pause().stop().destroy();

        assertFalse(SWIWindowManager.isWindowShowing());
        assertFalse(SWIWindowManager.getAllowShowing());
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SWISuspensionService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void extraValuesNameAndSignTheLoggedInUser() throws Exception {
        TestHost.startGame();
        IGameSdk sdk = SdkRoot.getGameSdk();
        sdk.login("{}");
        TestHost.loginAs("player20", "secret20");
        // Driving the login callback with 1001 makes the answer reach the game, printed with the
        // "10|" prefix.
        SwiProCallbackListener.onLoginProcess(1001);

        assertTrue(TestHost.printed().toString().contains("10|登录成功"));
        // The open id is the user name, and the info value is checked against a fixed digest.
        assertEquals("player20", sdk.getExtraValue(GameSdk.ExtraValueType_OPENID));
        // MD5 of "player20|YOUR_APP_KEY", worked out apart from the SDK
        assertEquals("dfa93ce7caa13efa09ba67947f9f923a",
                sdk.getExtraValue(GameSdk.ExtraValueType_INFO));
    }

    @Test
    public void installPromptStartsThePackageInstaller() throws Exception {
        ActivityController<KingLandsPluginActivity> game = TestHost.startGame();
        // The APK path only needs to be a path in the cache directory; the file is never read
        // here.
        String apk = new File(game.get().getCacheDir(), "update.apk").getPath();

        SdkRoot.promptInstall(apk);
        // The dialog may be posted to the looper, so the test waits for it.
        TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("主公，下载完成，请立即安装", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        final Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand the started intent out, since it cannot assign
        // a local.
        TestHost.idleUntil(() -> (started[0] = shadowOf(game.get()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals(Uri.fromFile(new File(apk)), started[0].getData());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
    }
}
