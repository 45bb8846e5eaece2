package com.teltenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.server.PlatformServer;
import com.teltenor.game.i35.KingLandsPluginActivity;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the game's host in tests: the platform server stand-in on loopback, the game's activity,
 * and the messages that reach the game.
 */
public final class TestHost {

    public static PlatformServer server;
    private static final List<String> messages = new ArrayList<String>();

    private TestHost() {
    }

    /** Starts the stand-in once and the game's activity as the host does; returns the activity. */
    public static ActivityController<KingLandsPluginActivity> startGame() {
        if (server == null) {
            server = PlatformServer.start(0);
            System.setProperty("swi.api.url", server.url());
            System.setOut(new PrintStream(System.out, true) {
                @Override
                public void println(String x) {
                    synchronized (messages) {
                        messages.add(x);
                    }
                    super.println(x);
                }
            });
        }
        messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(KingLandsPluginActivity.class).setup();
    }

    /** The lines printed so far, UnitySendMessage's among them. */
    public static List<String> printed() {
        synchronized (messages) {
            return new ArrayList<String>(messages);
        }
    }

    /** Registers name on the stand-in and stores the login as the login screen does. */
    public static User loginAs(String name, String pwd) throws Exception {
        PlatformInternal.getInstance().registerVerify(name, pwd, "");
        User user = PlatformInternal.getInstance().loginVerify(name, pwd);
        Context context = SwiPlatform.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("swiUserAuth",
                Context.MODE_PRIVATE).edit();
        editor.putString("userName", name);
        editor.putString("password", pwd);
        editor.putString("sessionId", user.getSessionId());
        editor.commit();
        return user;
    }

    /** Runs the main looper until the condition holds, for at most 10 seconds. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
