package com.teltenor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltenor.game.i35.KingLandsPluginActivity;
import com.teltenor.game.sdk.SdkRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: plays the Unity host, which starts the game's activity and asks the
 * SDK to log in, then prints the SDK screen that opens. The player then presses Back. Each message
 * that reaches the game is printed by UnityPlayer.UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        ActivityController<KingLandsPluginActivity> game = TestHost.startGame();
        System.out.println("platform server stand-in at " + TestHost.server.url());
        SdkRoot.getGameSdk().login("{}");

        Intent start = shadowOf(game.get()).getNextStartedActivity();
        final Activity startScreen = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class),
                start).setup().get();
        final Intent[] next = new Intent[1];
        TestHost.idleUntil(() -> (next[0] = shadowOf(startScreen).getNextStartedActivity()) != null);
        Activity screen = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class),
                next[0]).setup().get();

        System.out.println("SDK screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        System.out.println("player presses Back");
        screen.onBackPressed();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
