/*
 * Exercises the platform's user centre in Robolectric: the account tab (balance, password change,
 * phone bind and change), the recharge history, form checks and the network-error retry, the site
 * and forum web tabs, customer-service questions with paging and their detail screen, and the
 * floating ball over the game. Each test first calls login(), which starts the game on a device of
 * its own and registers and stores a freshly named user, then opens SWIMainActivity with a
 * "curSel" extra that picks the tab. Taps and typing go through Screens' helpers. Asynchronous
 * results are awaited with TestHost.idleUntil, which runs the main looper until a condition holds
 * or 10 seconds pass. The name field carries the logged-in user from login() to the assertions.
 */
package com.renvarex.platform.ui;

import static com.renvarex.platform.ui.Screens.app;
import static com.renvarex.platform.ui.Screens.phone;
import static com.renvarex.platform.ui.Screens.prefs;
import static com.renvarex.platform.ui.Screens.tap;
import static com.renvarex.platform.ui.Screens.text;
import static com.renvarex.platform.ui.Screens.toast;
import static com.renvarex.platform.ui.Screens.type;
import static com.renvarex.platform.ui.Screens.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvarex.platform.bean.Post;
import com.renvarex.platform.bean.Question;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.service.SWISuspensionService;
import com.renvarex.platform.service.SWIWindowManager;
import com.renvarex.platform.widget.PullToRefreshListView;
import com.renvarex.platform.widget.SuspensionView;
import com.teltenor.game.TestHost;
import com.teltenor.game.i35.KingLandsPluginActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The user centre, customer service, question detail and floating ball. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {

	/**
	 * Set by login() for the running test and compared with the account name that the account tab
	 * and the question form show.
	 */
	private String name;

	@Test
	public void accountTabShowsBalanceChangesPasswordBindsAndChangesPhone() throws Exception {
		// login() registers with "pw1234", which is why that is the old password typed into the
		// modify form below.
		login();
		// The balance is credited on the server before the centre opens, so the account tab's
		// first load already shows 30.
		TestHost.server.creditBalance(name, 30);
		SWIMainActivity a = open(0).get();
		// shown() waits rather than asserts, because the account info is filled in only after an
		// asynchronous load.
		shown(a, "swi_layout_account_info");
		assertEquals(name, text(a, "swi_tv_current_account"));
		assertEquals("30", text(a, "swi_tv_huobi_balance"));

		tap(a, "swi_tr_modify_pass");
		type(a, "swi_pwd_modify", "pw1234");
		type(a, "swi_new_pwd_modify", "newpw1");
		type(a, "swi_confirm_pwd_modify", "newpw1");
		tap(a, "swi_btn_commit_modify_pwd");
		toast("修改成功");
		shown(a, "swi_layout_account_info");
		// Checks the change on the server by logging in with the new password, then that the
		// client stored it under "swiLoginUsers".
		assertTrue(PlatformInternal.getInstance().loginVerify(name, "newpw1").getValidate().OK());
		assertEquals("newpw1", prefs("swiLoginUsers").getString("password", ""));

		// phone() prefixes "139" to eight digits from nanoTime plus a counter, so numbers bound by
		// earlier tests do not clash.
		String phone = phone();
		tap(a, "swi_tr_bind_account");
		type(a, "swi_phone_edit", phone);
		tap(a, "swi_btn_code");
		// The SMS code exists only once the tap's request has reached the server, so the test
		// waits for it before typing.
		TestHost.idleUntil(() -> TestHost.server.lastSmsCode(phone) != null);
		type(a, "swi_verify_bind_phone_edit", TestHost.server.lastSmsCode(phone));
		tap(a, "swi_btn_commit_bind_phone");
		toast("绑定手机号成功");
		assertTrue(text(a, "swi_tv_bind_account").contains(phone));

		// Keeps the bind code; the change flow sends a new code to the same number, and the wait
		// below detects it as a code unequal to this one.
		String oldCode = TestHost.server.lastSmsCode(phone);
		tap(a, "swi_tr_bind_account");
		// With a phone now bound, the same row leads to the step that verifies the previous phone
		// instead of the bind form.
		shown(a, "swi_layout_check_pre_phone");
		assertEquals(phone, text(a, "swi_tv_pre_phone"));
		tap(a, "swi_btn_code_modify_phone");
		TestHost.idleUntil(() -> !oldCode.equals(TestHost.server.lastSmsCode(phone)));
		type(a, "swi_verify_modify_phone_edit", TestHost.server.lastSmsCode(phone));
		// After the old number is verified, the form for the new number and its own code follows.
		tap(a, "swi_btn_next_step_modify_phone");
		String newPhone = phone();
		type(a, "swi_phone_edit_modify_phone_new", newPhone);
		tap(a, "swi_btn_code_modify_phone_new");
		TestHost.idleUntil(() -> TestHost.server.lastSmsCode(newPhone) != null);
		type(a, "swi_verify_modify_phone_edit_new", TestHost.server.lastSmsCode(newPhone));
		tap(a, "swi_btn_commit_modify_phone");
		toast("修改手机号成功");
		assertTrue(text(a, "swi_tv_bind_account").contains(newPhone));
		// The client's cached user info must carry the new number too, not only the screen.
		assertEquals(newPhone, PlatformInternal.getInstance().userInfo().getPhoneNumber());
	}

	@Test
	public void rechargeHistoryShowsItsEmptyPartThenOrdersWithTheirStateIcons() throws Exception {
		login();
		SWIMainActivity a = open(0).get();
		shown(a, "swi_layout_account_info");
		tap(a, "swi_tr_recharge_record");
		shown(a, "swi_layout_recharge_no_history");
		// A fresh user has no orders, so the empty part shows and the list stays hidden.
		assertEquals(View.GONE, v(a, "frame_listview_recharge").getVisibility());

		PlatformInternal pi = PlatformInternal.getInstance();
		// Three orders of amount "10" are made straight through PlatformInternal: one only
		// created, one paid with a card the server refuses, one paid while the server accepts
		// cards.
		pi.setAmount("10");
		pi.setPayway("card");
		pi.createOrder(); // left submitted
		pi.payYPCard(pi.createOrder().getOrderId(), "10", 10, "no1", "pwd1", "SZX"); // refused
		// acceptCards is reset in finally so a failure here cannot leave the shared server
		// accepting cards for later tests.
		TestHost.server.acceptCards(true);
		try {
			pi.payYPCard(pi.createOrder().getOrderId(), "10", 10, "no2", "pwd2", "SZX");
		} finally {
			TestHost.server.acceptCards(false);
		}
		// Back returns to the account info, and tapping the record row again reloads the list with
		// the new orders.
		back(a);
		shown(a, "swi_layout_account_info");
		tap(a, "swi_tr_recharge_record");
		ListView list = v(a, "frame_listview_recharge");
		// Waits until the list is visible and holds all three orders.
		TestHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3);
		assertEquals(View.GONE, v(a, "swi_layout_recharge_no_history").getVisibility());
		// newest first: paid, refused, submitted
		int[] colours = new int[3];
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			ImageView flag = row.findViewById(id("swi_image_view_flag"));
			// The state icon is compared by the colour of one pixel of its bitmap, at (8, 8).
			colours[i] = ((BitmapDrawable) flag.getDrawable()).getBitmap().getPixel(8, 8);
			assertEquals("10", ((TextView) row.findViewById(id("swi_tv_recharge_money"))).getText().toString());
		}
		assertEquals(0xff2e9e3e, colours[0]);
		assertEquals(0xffd32f2f, colours[1]);
		assertEquals(0xff9e9e9e, colours[2]);
		// Row 1 is the refused order: its state text starts with the failure prefix and its date
		// is hidden.
		View failed = list.getAdapter().getView(1, null, list);
		assertTrue(((TextView) failed.findViewById(id("swi_tv_recharge_state"))).getText().toString()
				.startsWith("充值失败("));
		assertEquals(View.GONE, failed.findViewById(id("swi_tv_recharge_date")).getVisibility());
	}

	@Test
	public void accountAndQuestionFormsCheckTheirFieldsAndTheNetworkErrorPartRetries() throws Exception {
		login();
		String url = System.getProperty("swi.api.url");
		// Port 1 on loopback has nothing listening, so the tab's first load fails and shows the
		// network-error part.
		System.setProperty("swi.api.url", "http://127.0.0.1:1/");
		SWIMainActivity a;
		try {
			a = open(0).get();
			shown(a, "swi_layout_net_error");
		} finally {
			// The URL is restored in finally so the retry below and later tests reach the test
			// server again.
			System.setProperty("swi.api.url", url);
		}
		// Tapping the error part retries the load, now with the restored URL.
		tap(a, "swi_layout_net_error");
		shown(a, "swi_layout_account_info");

		tap(a, "swi_tr_modify_pass");
		// Submitting empty fails on the missing old password; "12345" then fails the 6 to 16
		// length rule; "123456" passes the length but the confirm field is still empty, so the
		// mismatch message shows.
		tap(a, "swi_btn_commit_modify_pwd");
		toast("请输入密码");
		type(a, "swi_pwd_modify", "pw1234");
		type(a, "swi_new_pwd_modify", "12345");
		tap(a, "swi_btn_commit_modify_pwd");
		toast("密码长度应为6-16个字符");
		type(a, "swi_new_pwd_modify", "123456");
		tap(a, "swi_btn_commit_modify_pwd");
		toast("新密码和确认密码不一致");
		back(a);

		tap(a, "swi_tr_bind_account");
		shown(a, "swi_layout_bind_phone");
		// "1234" is rejected as a phone number, and the code button stays enabled, so no countdown
		// started.
		type(a, "swi_phone_edit", "1234");
		tap(a, "swi_btn_code");
		toast("请输入正确的手机号码");
		assertTrue(v(a, "swi_btn_code").isEnabled());
		type(a, "swi_phone_edit", phone());
		// "123" fails the six-digit rule for the verification code.
		type(a, "swi_verify_bind_phone_edit", "123");
		tap(a, "swi_btn_commit_bind_phone");
		toast("请输入6位数字的验证码");

		tap(a, "swi_footbar_kefu");
		String[] fields = { "swi_contacts", "swi_game_area", "swi_game_rolename", "swi_question_content" };
		String[] tips = { "请输入联系方式", "请输入游戏区服", "请输入游戏角色名", "请输入问题内容" };
		// Each round submits with only the fields filled so far: the first submit fails on
		// tips[0], then field i gets "x" so the next submit fails on field i+1; the fourth field
		// is filled last and never submitted.
		for (int i = 0; i < 4; i++) {
			tap(a, "swi_btn_commit_question");
			toast(tips[i]);
			type(a, fields[i], "x");
		}
		// The user name field of the question form is filled in with the logged-in name.
		assertEquals(name, text(a, "swi_game_username"));
	}

	@Test
	public void siteAndForumTabsLoadTheirPagesWithTheStoredDeviceParameters() throws Exception {
		login();
		SWIMainActivity a = open(1).get();
		// The imei is the one stored in "swiUserAuth" by the game's login call in login(); game 1
		// and channel 1001 come from the settings GameSdkTest checks.
		String params = "&gameId=1&channelId=1001&versionCode=1&imei=" + prefs("swiUserAuth").getString("imei", "");
		String site = shadowOf((WebView) v(a, "swi_web_view_site")).getLastLoadedUrl();
		assertTrue(site, site.startsWith("https://api.platform.example/?ctl=webview&act=site" + params));
		// The fallback "-" makes a missing stored screen value fail the check instead of matching
		// an empty suffix.
		assertTrue(site, site.endsWith("&screen=" + prefs("swiUserAuth").getString("screen", "-")));

		// The forum tab loads its own web view, and the footer radio buttons follow the selection.
		tap(a, "swi_footbar_bbs");
		String bbs = shadowOf((WebView) v(a, "swi_web_view_bbs")).getLastLoadedUrl();
		assertTrue(bbs, bbs.startsWith("https://api.platform.example/?ctl=webview&act=bbs" + params));
		assertTrue(((RadioButton) v(a, "swi_footbar_bbs")).isChecked());
		assertFalse(((RadioButton) v(a, "swi_footbar_site")).isChecked());
	}

	@Test
	public void questionIsSubmittedListedRefreshedOnPullAndPagedAtTheEnd() throws Exception {
		login();
		SWIMainActivity a = open(3).get();
		PullToRefreshListView list = v(a, "frame_listview_question");
		// The footer row's text tells whether more pages exist.
		TextView more = a.findViewById(id("listview_foot_more"));
		tap(a, "k_btn_my_questions");
		// With no questions the footer settles on the text for an empty list.
		TestHost.idleUntil(() -> "暂无数据".equals(more.getText().toString()));

		// Ten older questions plus the one submitted below make eleven; with the header and footer
		// rows the first page counts 12, so it holds ten questions and the footer offers more.
		for (int i = 0; i < 10; i++) {
			PlatformInternal.getInstance().addThread("qq", "s1", "role", "old question " + i);
		}
		tap(a, "k_btn_online_service");
		type(a, "swi_contacts", "qq 10001");
		type(a, "swi_game_area", "s1");
		type(a, "swi_game_rolename", "hero");
		type(a, "swi_question_content", "cannot log in");
		tap(a, "swi_btn_commit_question");
		toast("提交成功");
		TestHost.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 12
				&& "cannot log in".equals(rowText(list, 1, "question_listitem_title")));
		assertEquals("更多", more.getText().toString());
		assertEquals("未回复", rowText(list, 1, "question_listitem_reply"));

		// A staff reply to the newest question is added on the server, and the pull gesture must
		// refetch so row 1's reply status changes.
		TestHost.server.addStaffReply(tidOfRow(list, 1), "try again");
		pull(list);
		TestHost.idleUntil(() -> "查看回复".equals(rowText(list, 1, "question_listitem_reply")));

		// Robolectric does not scroll by itself, so the test selects the last row, lets the looper
		// settle and calls the scroll listener with state 0, the idle state, to trigger the next
		// page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		TestHost.idleUntil(() -> list.getAdapter().getCount() == 13);
		assertEquals("已加载全部", more.getText().toString());
		// The second page adds the eleventh question, the oldest, at row 11 after the header.
		assertEquals("old question 0", rowText(list, 11, "question_listitem_title"));
	}

	@Test
	public void questionDetailShowsPostsThenRateAReplyAndAskAFollowUp() throws Exception {
		login();
		PlatformInternal.getInstance().addThread("qq", "s1", "role", "where is my gift");
		SWIMainActivity a = open(3).get();
		tap(a, "k_btn_my_questions");
		PullToRefreshListView list = v(a, "frame_listview_question");
		// Three rows are the header, the one question and the footer.
		TestHost.idleUntil(() -> list.getAdapter().getCount() == 3);
		int tid = tidOfRow(list, 1);
		// The reply is added before opening the detail so it shows the question, the reply and the
		// rating part.
		int pid = TestHost.server.addStaffReply(tid, "sent by mail");
		// The click starts the detail screen; the test takes the started intent and builds the
		// activity from it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(SWIQuestionDetailActivity.class.getName(), intent.getComponent().getClassName());
		SWIQuestionDetailActivity d = Robolectric.buildActivity(SWIQuestionDetailActivity.class, intent)
				.setup().get();
		ListView posts = v(d, "swi_listview_post");
		shown(d, "swi_layout_rate");
		assertEquals(2, posts.getAdapter().getCount());
		assertEquals("问：where is my gift", rowText(posts, 0, "post_listitem_content"));
		assertEquals("回复：sent by mail", rowText(posts, 1, "post_listitem_content"));
		assertEquals(View.VISIBLE, v(d, "swi_layout_ask").getVisibility());

		// Picking the first rating reveals the message field.
		tap(d, "swi_rate1");
		assertEquals(View.VISIBLE, v(d, "swi_ratemsg").getVisibility());
		type(d, "swi_ratemsg", "too slow");
		tap(d, "swi_btn_commit_rate");
		toast("提交评价成功");
		assertEquals(View.GONE, v(d, "swi_layout_rate").getVisibility());
		// The posts are reread from the server; index 1 is the staff reply, which must now carry
		// rate 1.
		Post reply = PlatformInternal.getInstance().getPostList(tid, 0, true).getPostlist().get(1);
		assertEquals(pid, reply.getPid());
		assertEquals(1, reply.getRate());

		// An empty follow-up is refused before any request.
		tap(d, "swi_btn_commit_ask");
		toast("请输入问题内容");
		type(d, "swi_question_content", "when exactly?");
		tap(d, "swi_btn_commit_ask");
		toast("继续提问成功");
		// After the follow-up there are three posts, the last unanswered, and both the ask and the
		// rate parts hide while a reply is awaited.
		TestHost.idleUntil(() -> posts.getAdapter().getCount() == 3);
		assertEquals("问：when exactly?", rowText(posts, 2, "post_listitem_content"));
		assertEquals("未回复", rowText(posts, 2, "question_listitem_info_right"));
		assertEquals(View.GONE, v(d, "swi_layout_ask").getVisibility());
		assertEquals(View.GONE, v(d, "swi_layout_rate").getVisibility());

		// the next reply, rated with the option checked again after the first rating
		pid = TestHost.server.addStaffReply(tid, "tomorrow");
		// Refreshing loads the new reply; the rating part returns with swi_rate3 already checked
		// without a tap, and the rating lands on post index 3 (question, reply, follow-up, reply).
		tap(d, "question_detail_refresh");
		shown(d, "swi_layout_rate");
		assertTrue(((RadioButton) v(d, "swi_rate3")).isChecked());
		tap(d, "swi_btn_commit_rate");
		toast("提交评价成功");
		reply = PlatformInternal.getInstance().getPostList(tid, 0, true).getPostlist().get(3);
		assertEquals(pid, reply.getPid());
		assertEquals(3, reply.getRate());
	}

	@Test
	public void floatingBallShowsOverTheGameOpensEachTabAndHides() throws Exception {
		login();
		// A running task whose top activity is the game activity is set up so the platform treats
		// the game as in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app(), KingLandsPluginActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		// LoginComplete starts SWISuspensionService; the test builds the service from that intent
		// and runs its start command.
		PlatformInternal.getInstance().LoginComplete();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(SWISuspensionService.class.getName(), start.getComponent().getClassName());
		ServiceController<SWISuspensionService> service = Robolectric
				.buildService(SWISuspensionService.class, start).create().startCommand(0, 1);
		try {
			// For each tab index: tap the ball, see the toolbar, press that tab's button, see the
			// toolbar close, and check the started centre has the matching curSel and footer
			// button checked.
			for (int tab = 0; tab < 4; tab++) {
				SuspensionView ball = ball();
				tapBall(ball);
				View toolbar = ball.findViewById(id("swi_suspension_toolbar"));
				assertEquals(View.VISIBLE, toolbar.getVisibility());
				ball.findViewById(id(new String[] { "swi_toolbar_account", "swi_toolbar_site",
						"swi_toolbar_bbs", "swi_toolbar_kefu" }[tab])).performClick();
				assertEquals(View.GONE, toolbar.getVisibility());
				Intent intent = shadowOf(app()).getNextStartedActivity();
				assertEquals(tab, intent.getIntExtra("curSel", -1));
				ActivityController<SWIMainActivity> centre = Robolectric.buildActivity(SWIMainActivity.class,
						intent).setup();
				assertTrue(((RadioButton) centre.get().findViewById(id(new String[] {
						"swi_footbar_account", "swi_footbar_site", "swi_footbar_bbs", "swi_footbar_kefu" }[tab])))
						.isChecked());
				// The ball's window is removed while the centre is open; waiting for that first
				// means the next round's ball() really waits for it to come back.
				TestHost.idleUntil(() -> !SWIWindowManager.isWindowShowing());
				centre.pause().stop().destroy();
			}

			hide(ball());
			// Hiding asks for confirmation in a ContainerActivity; cancelling finishes it and the
			// ball shows again.
			Activity confirm = Robolectric.buildActivity(ContainerActivity.class,
					shadowOf(app()).getNextStartedActivity()).setup().get();
			tap(confirm, "swi_btn_dialog_cancel");
			assertTrue(confirm.isFinishing());
			ball();

			hide(ball());
			confirm = Robolectric.buildActivity(ContainerActivity.class,
					shadowOf(app()).getNextStartedActivity()).setup().get();
			// Confirming removes the window and stops the service.
			tap(confirm, "swi_btn_dialog_confirm");
			assertFalse(SWIWindowManager.isWindowShowing());
			assertEquals(SWISuspensionService.class.getName(),
					shadowOf(app()).getNextStoppedService().getComponent().getClassName());
			// once stopped the service stays stopped, and its timer no longer brings the ball back
			service.destroy();
			// No restart is requested after destroy; the one-second sleep gives any timer time to
			// fire, yet the window stays gone.
			assertNull(shadowOf(app()).getNextStartedService());
			SWIWindowManager.setAllowShowing(true);
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(SWIWindowManager.isWindowShowing());
		} finally {
			// Destroys the service and resets the window manager's static state so later tests
			// start with no ball and showing allowed.
			service.destroy();
			SWIWindowManager.removeWindow(app());
			SWIWindowManager.setAllowShowing(true);
		}
	}

	// ---- helpers ----

	/** The game starts, calls its login (device details stored), and a new user is logged in. */
	private void login() throws Exception {
		// Starts the game with its own IMEI and calls the game's login, so device details are
		// stored before the user logs in.
		Screens.gameLogin();
		name = Screens.unique("centre");
		// Every test user has the password "pw1234", which the password tests rely on.
		TestHost.loginAs(name, "pw1234");
	}

	/** Opens the user centre as the floating ball's toolbar does. */
	private ActivityController<SWIMainActivity> open(int curSel) {
		Intent intent = new Intent(app(), SWIMainActivity.class);
		// The floating ball test maps indexes 0 to 3 to account, site, forum and customer service.
		intent.putExtra("curSel", curSel);
		return Robolectric.buildActivity(SWIMainActivity.class, intent).setup();
	}

	private SuspensionView ball() throws Exception {
		// Waits for the window, then searches the views Robolectric's WindowManager shadow holds
		// for the SuspensionView; fails listing them if none is there.
		TestHost.idleUntil(SWIWindowManager::isWindowShowing);
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View view : views) {
			if (view instanceof SuspensionView) {
				return (SuspensionView) view;
			}
		}
		throw new AssertionError("no ball among " + views);
	}

	private void tapBall(SuspensionView ball) {
		View logo = ball.findViewById(id("swi_suspension_logo"));
		// A down and an up at the same point with no time between make a tap, not a drag.
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private void hide(SuspensionView ball) {
		tapBall(ball);
		// Pressing the toolbar's hide button clears the allow-showing flag at once; the
		// confirmation screen is started next.
		ball.findViewById(id("swi_toolbar_hidden")).performClick();
		assertFalse(SWIWindowManager.getAllowShowing());
	}

	/** Pulls the list down from its top and lets go. */
	private void pull(ListView list) {
		// Down at y 10, moves in 40-pixel steps to y 400, then up: a downward drag of 390 pixels
		// from the top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 40; y <= 400; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	private static String rowText(ListView list, int position, String viewId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id(viewId))).getText().toString();
	}

	private static int tidOfRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The title view's tag holds the row's Question bean, whose tid names the thread on the
		// server.
		return ((Question) row.findViewById(id("question_listitem_title")).getTag())
				.getTid();
	}

	private static void back(Activity a) {
		// The back key goes straight to the activity's onKeyDown.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void shown(Activity a, String viewId) throws Exception {
		TestHost.idleUntil(() -> v(a, viewId).getVisibility() == View.VISIBLE);
	}

	/**
	 * Resolves view ids against the application context.
	 */
	private static int id(String name) {
		return ResourceUtils.getId(app(), name);
	}
}
