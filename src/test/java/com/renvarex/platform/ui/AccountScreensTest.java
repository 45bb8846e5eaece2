/*
 * Drives the account screens reached from the game's login: registering by phone with an SMS code,
 * registering by user name, moving typed values between tabs, finding a password with and without
 * a bound phone, and changing a password. Tests act on views by resource name and wait for server
 * replies with TestHost.idleUntil. Each ends where the game receives the login answer or the next
 * screen opens. Accounts come from unique names or fresh phone numbers, so no test depends on
 * another's data.
 */
package com.renvarex.platform.ui;

import static com.renvarex.platform.ui.Screens.gameGot;
import static com.renvarex.platform.ui.Screens.gameLogin;
import static com.renvarex.platform.ui.Screens.loginScreen;
import static com.renvarex.platform.ui.Screens.next;
import static com.renvarex.platform.ui.Screens.phone;
import static com.renvarex.platform.ui.Screens.prefs;
import static com.renvarex.platform.ui.Screens.tap;
import static com.renvarex.platform.ui.Screens.text;
import static com.renvarex.platform.ui.Screens.toast;
import static com.renvarex.platform.ui.Screens.type;
import static com.renvarex.platform.ui.Screens.unique;
import static com.renvarex.platform.ui.Screens.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.teltenor.game.TestHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register, find password and change password, reached from the login screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void registerByPhoneWithTheSmsCodeWhileTheButtonCountsDown() throws Exception {
        SWIRegisterActivity reg = registerScreen();
        String phone = phone();
        // A five-digit number is refused before any code is requested.
        type(reg, "swi_phone", "12345");
        tap(reg, "swi_btn_code");
        toast("请输入正确的手机号码");
        type(reg, "swi_phone", phone);
        tap(reg, "swi_btn_code");
        // Registration's countdown starts at 30. idleUntil waits out the server round trip; then
        // one second of main-looper time lowers it to 29, and thirty more restore the label and
        // re-enable the button.
        TestHost.idleUntil(() -> "重新获取(30)".equals(text(reg, "swi_btn_code")));
        assertFalse(v(reg, "swi_btn_code").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新获取(29)", text(reg, "swi_btn_code"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("获取验证码", text(reg, "swi_btn_code"));
        assertTrue(v(reg, "swi_btn_code").isEnabled());

        type(reg, "swi_phone_pwd", "secret1");
        // A three-digit code fails the six-digit rule before the server is asked. The real code is
        // then read from the test server for this phone.
        type(reg, "swi_phone_code", "123");
        tap(reg, "swi_btn_register_comm");
        toast("请输入6位数字的验证码");
        type(reg, "swi_phone_code", TestHost.server.lastSmsCode(phone));
        tap(reg, "swi_btn_register_comm");
        // The expected message has the code|message form built by SdkCallback.doLoginCallback,
        // with code 10 here.
        gameGot("10|登录成功");
        assertEquals(phone, prefs("swiUserAuth").getString("userName", ""));
    }

    @Test
    public void registerByUserNameNeedsTheAgreementAndAFreeName() throws Exception {
        String taken = unique("taken"), name = unique("reg");
        TestHost.startGame();
        // Registering this name directly before the screen opens makes the screen's attempt hit a
        // name already in use.
        PlatformInternal.getInstance().registerVerify(taken, "secret1", "");
        SWIRegisterActivity reg = registerScreen();
        tap(reg, "swi_btn_username");
        assertEquals(View.VISIBLE, v(reg, "swi_layout_username").getVisibility());
        type(reg, "swi_account_input_edit_register", taken);
        type(reg, "swi_pwd_input_edit_register", "secret1");
        // The register tap after this is refused for want of agreement, so this first tap leaves
        // the box unaccepted. The second tap accepts it.
        tap(reg, "swi_user_checkbox_register");
        tap(reg, "swi_btn_register_comm");
        toast("注册前请先同意");
        tap(reg, "swi_user_checkbox_register");
        tap(reg, "swi_btn_register_comm");
        toast("注册失败,该帐号已被注册");

        type(reg, "swi_account_input_edit_register", name);
        tap(reg, "swi_btn_register_comm");
        gameGot("10|登录成功");
        assertEquals(name, prefs("swiUserAuth").getString("userName", ""));
    }

    @Test
    public void typedFieldsMoveToThePhoneTabAndSurviveTheLicencePage() throws Exception {
        SWIRegisterActivity reg = registerScreen();
        assertEquals(View.VISIBLE, v(reg, "swi_btn_login").getVisibility());
        tap(reg, "swi_btn_username");
        type(reg, "swi_account_input_edit_register", "13900001111");
        type(reg, "swi_pwd_input_edit_register", "secret1");
        // A phone-number-shaped name on the user-name tab makes the screen switch to the phone tab
        // and carry the name and password into the phone fields.
        tap(reg, "swi_btn_register_comm");
        toast("您注册的是手机号");
        assertEquals(View.VISIBLE, v(reg, "swi_layout_phone").getVisibility());
        assertEquals(View.GONE, v(reg, "swi_layout_username").getVisibility());
        assertEquals("13900001111", text(reg, "swi_phone"));
        assertEquals("secret1", text(reg, "swi_phone_pwd"));

        type(reg, "swi_phone_code", "654321");
        tap(reg, "swi_btn_username");
        tap(reg, "swi_btn_agreement_licence");
        // Returning from the licence page gives a new register activity through next. All five
        // fields and the user-name tab chosen just before must be restored on it.
        tap(next(SWILicenceActivity.class), "swi_btn_back");
        SWIRegisterActivity back = next(SWIRegisterActivity.class);
        assertEquals(View.VISIBLE, v(back, "swi_layout_username").getVisibility());
        assertEquals("13900001111|654321|secret1|13900001111|secret1", text(back, "swi_phone") + "|"
                + text(back, "swi_phone_code") + "|" + text(back, "swi_phone_pwd") + "|"
                + text(back, "swi_account_input_edit_register") + "|" + text(back, "swi_pwd_input_edit_register"));
        tap(back, "swi_btn_back");
        // Back from the register screen leads to the login-first screen it was opened from.
        next(SWILoginFirstActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithACodeSentToTheBoundPhone() throws Exception {
        String name = unique("lost"), phone = phone();
        SWILoginActivity login = loginScreen(name, "secret1");
        PlatformInternal p = PlatformInternal.getInstance();
        User user = p.loginVerify(name, "secret1");
        // Binding the phone directly through PlatformInternal gives the find-password screen a
        // bound number to show and send to.
        p.bindPhoneSmsCode(user.getSessionId(), phone);
        p.bindPhone(user.getSessionId(), phone, TestHost.server.lastSmsCode(phone));

        tap(login, "swi_btn_forgot_pwd");
        SWIFindPwdActivity find = next(SWIFindPwdActivity.class);
        assertEquals(View.GONE, v(find, "swi_layout_service").getVisibility());
        assertTrue(text(find, "swi_tv_bind").contains(phone));
        tap(find, "swi_btn_code");
        // Splitting into three pieces needs two "SMS to" entries for this phone with text after
        // the last. The first is the bind code sent above; the second is the reset code from this
        // tap.
        TestHost.idleUntil(() -> TestHost.printed().toString().split("SMS to " + phone).length == 3);
        // This screen's countdown starts at 60, unlike registration's 30.
        assertEquals("重新获取(60)", text(find, "swi_btn_code"));
        assertFalse(v(find, "swi_btn_code").isEnabled());
        type(find, "swi_code", TestHost.server.lastSmsCode(phone));
        type(find, "swi_new_pwd", "newpwd1");
        tap(find, "swi_btn_modify_pwd");
        gameGot("10|登录成功");
        // The new password is stored in preferences, and the server accepts it for a fresh login.
        assertEquals("newpwd1", prefs("swiUserAuth").getString("password", ""));
        assertTrue(p.loginVerify(name, "newpwd1").getValidate().OK());
    }

    @Test
    public void forgottenPasswordWithoutAPhoneShowsCustomerService() throws Exception {
        String name = unique("nophone");
        SWILoginActivity login = loginScreen(name, "secret1");
        // An emptied account field is refused before the find-password screen opens.
        type(login, "swi_account_input_edit", "");
        tap(login, "swi_btn_forgot_pwd");
        toast("请输入帐号");
        type(login, "swi_account_input_edit", name);
        tap(login, "swi_btn_forgot_pwd");
        SWIFindPwdActivity find = next(SWIFindPwdActivity.class);
        // With no bound phone, the screen shows the customer-service layout in place of the phone
        // layout and names the account.
        assertEquals(View.VISIBLE, v(find, "swi_layout_service").getVisibility());
        assertEquals(View.GONE, v(find, "swi_layout_phone").getVisibility());
        assertTrue(text(find, "swi_tv_find_pwd").contains(name));
        tap(find, "swi_btn_back");
        next(SWILoginActivity.class);
    }

    @Test
    public void passwordChangeChecksOldAndConfirmThenGoesBackToLogin() throws Exception {
        String name = unique("edit");
        tap(loginScreen(name, "secret1"), "swi_btn_edit_pwd");
        SWIEditPwdActivity edit = next(SWIEditPwdActivity.class);
        type(edit, "swi_account_modify", name);
        type(edit, "swi_pwd_modify", "wrong12");
        type(edit, "swi_new_pwd_modify", "newpwd1");
        type(edit, "swi_confirm_pwd_modify", "newpwd2");
        // The checks come in order. The confirm mismatch is caught on the screen first, then the
        // server rejects the wrong old password, then the change succeeds.
        tap(edit, "swi_btn_modify_comm");
        toast("新密码和确认密码不一致");
        type(edit, "swi_confirm_pwd_modify", "newpwd1");
        tap(edit, "swi_btn_modify_comm");
        toast("修改失败,原密码错误");
        type(edit, "swi_pwd_modify", "secret1");
        tap(edit, "swi_btn_modify_comm");
        toast("修改成功");

        // After success the login screen opens with the account and new password filled in, so the
        // login tap needs no typing.
        SWILoginActivity login = next(SWILoginActivity.class);
        assertEquals(name + "/newpwd1", text(login, "swi_account_input_edit") + "/"
                + text(login, "swi_pwd_input_edit"));
        tap(login, "swi_btn_login");
        gameGot("10|登录成功");
    }

    /**
     * Follows the path from the game's login call through the start screen to the login-first
     * screen, whose register button opens the register screen.
     */
    private static SWIRegisterActivity registerScreen() throws Exception {
        gameLogin();
        next(SWIStartActivity.class);
        tap(next(SWILoginFirstActivity.class), "swi_btn_reg_login");
        return next(SWIRegisterActivity.class);
    }
}
