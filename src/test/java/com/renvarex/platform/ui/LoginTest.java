/*
 * Covers the game's login call through the SDK's start, login-first and login screens, then the
 * login state and logout. A fresh device is activated and offered try or register; once activation
 * is stored or accounts are saved, the login call leads to the login screen instead. Tests set up
 * that state directly in SharedPreferences and SQLiteManager and drive views by resource name.
 * They check the outcome in the game's callback messages, stored preferences, saved users, and
 * services started or stopped. The main looper is advanced by hand where timers matter, such as
 * the two-second automatic login.
 */
package com.renvarex.platform.ui;

import static com.renvarex.platform.ui.Screens.app;
import static com.renvarex.platform.ui.Screens.gameGot;
import static com.renvarex.platform.ui.Screens.gameLogin;
import static com.renvarex.platform.ui.Screens.id;
import static com.renvarex.platform.ui.Screens.loginScreen;
import static com.renvarex.platform.ui.Screens.next;
import static com.renvarex.platform.ui.Screens.prefs;
import static com.renvarex.platform.ui.Screens.tap;
import static com.renvarex.platform.ui.Screens.text;
import static com.renvarex.platform.ui.Screens.times;
import static com.renvarex.platform.ui.Screens.toast;
import static com.renvarex.platform.ui.Screens.type;
import static com.renvarex.platform.ui.Screens.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.service.SWISuspensionService;
import com.renvarex.platform.service.SWIWindowManager;
import com.teltenor.game.TestHost;
import com.teltenor.game.i35.KingLandsPluginActivity;
import com.teltenor.game.sdk.SdkRoot;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** From the game's login call through the start, login-first and login screens; logout and the login state. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void newDeviceIsActivatedOnceAndOffersTryOrRegister() throws Exception {
        gameLogin();
        // The first login call stores the platform id, the channel id and a device identifier
        // beginning with imei in swiUserAuth.
        assertEquals("35i", prefs("swiUserAuth").getString("platformId", ""));
        assertEquals("1001", prefs("swiUserAuth").getString("channelId", ""));
        assertTrue(prefs("swiUserAuth").getString("imei", "").startsWith("imei"));
        next(SWIStartActivity.class);
        next(SWILoginFirstActivity.class);
        // Activation completes after the login-first screen appears, so the test waits for the
        // flag before calling login again.
        TestHost.idleUntil(() -> prefs("swiUserActivate").getBoolean("activateStatus", false));

        // Activated: the next login goes straight to the login screen, which may log in alone.
        SdkRoot.getGameSdk().login("{}");
        next(SWIStartActivity.class);
        assertTrue(next(SWILoginActivity.class).getIntent().getBooleanExtra("canAutoLogin", false));
    }

    @Test
    public void deviceWithAccountsOpensTheLoginScreenWithThem() throws Exception {
        String name = unique("dev");
        SWILoginActivity login = loginScreen(name, "secret1");
        assertEquals(name, text(login, "swi_account_input_edit"));
        // The helper's account fills the account field and is the first saved row.
        assertEquals(name, new SQLiteManager(login).getUserList().get(0).getUserName());
    }

    @Test
    public void typedLoginChecksFieldsTellsTheGameAndStartsTheBall() throws Exception {
        String name = unique("acc");
        SWILoginActivity login = loginScreen(name, "secret1");
        // The field checks run in order: an empty account, then a three-character password refused
        // by the length rule, then a wrong password refused by the server. None of them may leave
        // the platform logged in.
        type(login, "swi_account_input_edit", "");
        tap(login, "swi_btn_login");
        toast("请输入帐号");
        type(login, "swi_account_input_edit", name);
        type(login, "swi_pwd_input_edit", "123");
        tap(login, "swi_btn_login");
        toast("密码长度");
        type(login, "swi_pwd_input_edit", "wrong12");
        tap(login, "swi_btn_login");
        toast("登录失败,密码错误");
        assertFalse(SwiPlatform.getInstance().swiIsLogined());

        type(login, "swi_pwd_input_edit", "secret1");
        tap(login, "swi_btn_login");
        gameGot("10|登录成功");
        assertEquals(name, prefs("swiUserAuth").getString("userName", ""));
        assertFalse(prefs("swiUserAuth").getString("sessionId", "").isEmpty());
        // With the remember-me box as it starts, the password is kept both in swiLoginUsers and in
        // the SQLite row.
        assertEquals("secret1", prefs("swiLoginUsers").getString("password", ""));
        User saved = new SQLiteManager(login).getUserList().get(0);
        assertEquals(name + "/secret1", saved.getUserName() + "/" + saved.getUserPwd());
        // A successful login starts SWISuspensionService, read here as the next service the
        // application started.
        assertEquals(SWISuspensionService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginWithoutRememberMeKeepsNoPassword() throws Exception {
        String name = unique("forget");
        SWILoginActivity login = loginScreen(name, "secret1");
        type(login, "swi_pwd_input_edit", "secret1");
        // Tapping the checkbox turns remember-me off, so an empty password is stored in both
        // places.
        tap(login, "swi_user_login_checkbox");
        tap(login, "swi_btn_login");
        gameGot("10|登录成功");
        assertEquals("", prefs("swiLoginUsers").getString("password", ""));
        assertEquals("", new SQLiteManager(login).getUserList().get(0).getUserPwd());
    }

    @Test
    public void loginWithTheServerDownSaysTheNetworkFailed() throws Exception {
        SWILoginActivity login = loginScreen(unique("down"), "secret1");
        type(login, "swi_pwd_input_edit", "secret1");
        String url = System.getProperty("swi.api.url");
        // Pointing swi.api.url at port 1 on localhost makes the request fail and produces the
        // network-failure toast. The finally block restores the property so later tests reach the
        // test server again.
        System.setProperty("swi.api.url", "http://127.0.0.1:1/");
        try {
            tap(login, "swi_btn_login");
            toast("网络连接失败");
        } finally {
            System.setProperty("swi.api.url", url);
        }
        assertFalse(SwiPlatform.getInstance().swiIsLogined());
    }

    @Test
    public void savedAccountsPopupListsPicksAndDeletes() throws Exception {
        gameLogin();
        // Setting activation and saving two accounts makes the login call open the login screen,
        // whose popup lists them.
        activatedWithSaved("pick1", "pwd111");
        activatedWithSaved("pick2", "pwd222");
        next(SWIStartActivity.class);
        SWILoginActivity login = next(SWILoginActivity.class);

        tap(login, "swi_account_pop_fold_unfold");
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView();
        // Rows are laid out asynchronously, so the test waits for both before looking one up by
        // name.
        TestHost.idleUntil(() -> list.getChildCount() == 2);
        // Picking a row fills both the account and its saved password and closes the popup.
        row(list, "pick1").findViewById(id(login, "swi_adapter_item_textview")).performClick();
        TestHost.idleUntil(() -> !pop.isShowing());
        assertEquals("pick1", text(login, "swi_account_input_edit"));
        assertEquals("pwd111", text(login, "swi_pwd_input_edit"));

        tap(login, "swi_account_pop_fold_unfold");
        TestHost.idleUntil(() -> pop.isShowing() && list.getChildCount() == 2);
        // Deleting pick1, the account now in the field, removes its SQLite row and clears the
        // field.
        row(list, "pick1").findViewById(id(login, "swi_adaper_item_delete")).performClick();
        SQLiteManager db = new SQLiteManager(login);
        TestHost.idleUntil(() -> db.getUserList().size() == 1);
        assertEquals("pick2", db.getUserList().get(0).getUserName());
        assertEquals("", text(login, "swi_account_input_edit"));
    }

    @Test
    public void rememberedUserIsLoggedInAfterTwoSecondsUnlessCancelled() throws Exception {
        String name = unique("auto");
        gameLogin();
        PlatformInternal.getInstance().registerVerify(name, "secret1", "");
        // A registered account, a saved row, and autoLogin with stored credentials together make
        // the login screen show the automatic-login dialog.
        activatedWithSaved(name, "secret1");
        SPManager.setLoginUser(app(), "userName", name);
        SPManager.setLoginUser(app(), "password", "secret1");
        SPManager.setLoginUserBoolean(app(), "autoLogin", true);

        next(SWIStartActivity.class);
        next(SWILoginActivity.class);
        Dialog auto = ShadowDialog.getLatestDialog();
        assertTrue(auto.isShowing());
        auto.findViewById(id(auto.getContext(), "swi_auto_cancel")).performClick();
        // Three seconds of looper time after cancelling runs past the two-second delay, so any
        // pending login would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(auto.isShowing());
        assertSame(auto, ShadowDialog.getLatestDialog()); // no login started

        SdkRoot.getGameSdk().login("{}");
        next(SWIStartActivity.class);
        next(SWILoginActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Without a cancel, two seconds of looper time is enough for the automatic login to reach
        // the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        gameGot("10|登录成功");
        assertEquals(name, SwiPlatform.getInstance().swiGetLoginUserName());
    }

    @Test
    public void backOnTheLoginScreensCancelsTheGamesLogin() throws Exception {
        gameLogin();
        next(SWIStartActivity.class);
        SWILoginFirstActivity first = next(SWILoginFirstActivity.class);
        first.onBackPressed();
        // Code 11 is the cancel answer the game receives when the user backs out of the
        // login-first screen.
        gameGot("11|登录取消成功");
        assertTrue(first.isFinishing());

        TestHost.idleUntil(() -> prefs("swiUserActivate").getBoolean("activateStatus", false));
        SdkRoot.getGameSdk().login("{}");
        next(SWIStartActivity.class);
        next(SWILoginActivity.class).onBackPressed();
        // A count of 2 shows that back on the login screen answers the game the same way as back
        // on the login-first screen.
        assertEquals(2, times("11|登录取消成功"));
    }

    @Test
    public void tryCreatesATemporaryAccountAndLogsIn() throws Exception {
        gameLogin();
        next(SWIStartActivity.class);
        tap(next(SWILoginFirstActivity.class), "swi_btn_try");
        gameGot("10|登录成功");
        String name = SwiPlatform.getInstance().swiGetLoginUserName();
        assertTrue(name.startsWith("swi"));
        assertEquals(name, new SQLiteManager(app()).getUserList().get(0).getUserName());
        assertEquals(name, SPManager.getLoginUser(app(), "userName"));
    }

    @Test
    public void loginStateComesFromTheStoredLoginAndLogoutClearsIt() throws Exception {
        KingLandsPluginActivity game = TestHost.startGame().get();
        SwiPlatform platform = SwiPlatform.getInstance();
        assertFalse(platform.swiIsLogined());
        String name = unique("state");
        // After loginAs the platform reports logged in, with this name and the returned session
        // id.
        User user = TestHost.loginAs(name, "secret1");
        assertTrue(platform.swiIsLogined());
        assertEquals(name, platform.swiGetLoginUserName());
        assertEquals(user.getSessionId(), platform.swiGetLoginSessionId());

        // LoginComplete and the autoLogin flag set up the state that logout must undo. Logout
        // clears the flag, stops the window manager from showing, and stops the suspension
        // service.
        PlatformInternal.getInstance().LoginComplete();
        SPManager.setLoginUserBoolean(app(), "autoLogin", true);
        boolean[] told = new boolean[1];
        // The one-element array lets the lambda record that the logout listener ran.
        platform.swiSetOnUserLogoutListener(() -> told[0] = true);
        platform.swiLogout(game);
        assertTrue(told[0]);
        assertFalse(platform.swiIsLogined());
        assertEquals("", platform.swiGetLoginSessionId());
        assertFalse(SPManager.getLoginUserBoolean(app(), "autoLogin"));
        assertFalse(SWIWindowManager.getAllowShowing());
        assertEquals(SWISuspensionService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sdkSettingsAreKeptSetReadAndRemoved() {
        TestHost.startGame();
        PlatformInternal p = PlatformInternal.getInstance();
        p.setProperty("k1", "v1");
        p.setProperty("k2", "v2");
        assertEquals("v1", p.getProperty("k1"));
        assertEquals("v2", p.getProperty("k2"));
        // removeProperty takes several keys in one call; afterwards both read back as null.
        p.removeProperty("k1", "k2");
        assertNull(p.getProperty("k1"));
        assertNull(p.getProperty("k2"));
    }

    /**
     * Matches rows by the User item at each position rather than by order. Only laid-out children
     * are searched, and the test fails if none has the name.
     */
    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((User) list.getItemAtPosition(i)).getUserName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** What earlier logins on an activated device leave: the account saved in SQLite. */
    private static void activatedWithSaved(String name, String pwd) {
        // commit writes synchronously, so the next login call already sees the device as
        // activated.
        prefs("swiUserActivate").edit().putBoolean("activateStatus", true).commit();
        User user = new User();
        user.setUserName(name);
        user.setUserPwd(pwd);
        new SQLiteManager(app()).updateOrInsert(user);
    }
}
