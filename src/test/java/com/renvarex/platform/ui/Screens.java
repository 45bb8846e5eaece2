package com.renvarex.platform.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.teltenor.game.TestHost;
import com.teltenor.game.sdk.SdkRoot;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the login screens as a player does: the game's login call, typing and taps. */
final class Screens {

    private static int seq;

    private Screens() {
    }

    /** A name no earlier test used on the shared server stand-in. */
    static String unique(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000000) + (seq++);
    }

    /** A mobile number no earlier test bound. */
    static String phone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
    }

    /** Starts the game on a device of its own (its own IMEI) and calls the game's login. */
    static void gameLogin() {
        TestHost.startGame();
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(unique("imei"));
        SdkRoot.getGameSdk().login("{}");
    }

    /** The game's login on a device where name (password pwd) registered: the login screen. */
    static SWILoginActivity loginScreen(String name, String pwd) throws Exception {
        gameLogin();
        PlatformInternal.getInstance().registerVerify(name, pwd, "");
        next(SWIStartActivity.class);
        return next(SWILoginActivity.class);
    }

    /** Waits for the screen the program starts next and builds it from its intent. */
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        TestHost.idleUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V v(Activity a, String id) {
        return (V) a.findViewById(ResourceUtils.getId(a, id));
    }

    static void type(Activity a, String id, String text) {
        ((TextView) v(a, id)).setText(text);
    }

    static void tap(Activity a, String id) {
        v(a, id).performClick();
    }

    static String text(Activity a, String id) {
        return ((TextView) v(a, id)).getText().toString();
    }

    /** Waits until a toast with this text (or starting with it) shows. */
    static void toast(String start) throws Exception {
        TestHost.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(start));
    }

    /** Waits until the game got this login answer through UnitySendMessage. */
    static void gameGot(String answer) throws Exception {
        TestHost.idleUntil(() -> TestHost.printed().toString().contains("OnLoginCallback: " + answer));
    }

    /** How many times the game got this login answer. */
    static int times(String answer) {
        int n = 0;
        for (String line : TestHost.printed()) {
            n += line.contains("OnLoginCallback: " + answer) ? 1 : 0;
        }
        return n;
    }

    static int id(Context c, String name) {
        return ResourceUtils.getId(c, name);
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
