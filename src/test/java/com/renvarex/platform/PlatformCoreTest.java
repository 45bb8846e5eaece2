/*
 * Exercises the platform core without its screens: registering, logging in and a session-bound
 * user-info call against the test server, the settings that init keeps, the string helpers the
 * screens rely on, and finishing the stacked SDK activities. Tests that reach the server or the
 * activity stack start the game host first.
 */
package com.renvarex.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.ui.SWILicenceActivity;
import com.teltenor.game.TestHost;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformCoreTest {

	@Test
	public void registerThenLoginThenSessionCallsAnswerForThatUser() throws Exception {
		TestHost.startGame();
		PlatformInternal pi = PlatformInternal.getInstance();
		// The suffix is nanoTime modulo 1,000,000, which makes a clash with an earlier account
		// unlikely; for example 123456789012 gives core789012.
		String name = "core" + System.nanoTime() % 1000000;
		assertTrue(pi.registerVerify(name, "pw1234", "").getValidate().OK());

		User login = pi.loginVerify(name, "pw1234");
		assertTrue(login.getValidate().OK());
		assertFalse(StringUtils.isEmpty(login.getSessionId()));

		// the session is stored as the login screen does; later calls carry it
		SwiPlatform.getInstance().getApplicationContext()
				.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE).edit()
				.putString("sessionId", login.getSessionId()).commit();
		User info = pi.userInfo();
		// The name check and the zero balance confirm that the answer belongs to the account just
		// registered, not to another session.
		assertTrue(info.getValidate().OK());
		assertEquals(name, info.getUserName());
		assertEquals(0, info.getBalance());
	}

	@Test
	public void initKeepsTheCallersCategoryAppidAppkeyAndSecret() {
		SwiPlatformSettings mine = new SwiPlatformSettings(SwiPlatformSettings.GameCategory.WEAKLINE_Game,
				"7", "key7", "secret7");
		mine.setGameId("1");
		SwiPlatform.getInstance().init(RuntimeEnvironment.getApplication(), mine);
		SwiPlatformSettings used = SwiPlatform.getInstance().getSwiPlatformSettings();
		// Joining the five values into one string lets a single assertion report all of them when
		// any one differs.
		assertEquals("WEAKLINE_Game 7 key7 secret7 1", used.getGameCategory() + " " + used.getmAppid() + " "
				+ used.getmAppkey() + " " + used.getmApp_secret() + " " + used.getGameId());
	}

	@Test
	public void stringRulesTheScreensRestOn() {
		// Only one number is accepted here. The rejections cover a different second digit, one
		// digit short, one digit extra, and null, which returns false rather than throwing.
		assertTrue(StringUtils.isMobileNO("13800138000"));
		assertFalse(StringUtils.isMobileNO("12800138000"));
		assertFalse(StringUtils.isMobileNO("1380013800"));
		assertFalse(StringUtils.isMobileNO("138001380001"));
		assertFalse(StringUtils.isMobileNO(null));

		// With a default, unparsable text gives that default. The one-argument form gives 0 for
		// both bad text and null.
		assertEquals(7, StringUtils.toInt("12a", 7));
		assertEquals(0, StringUtils.toInt((Object) "abc"));
		assertEquals(0, StringUtils.toInt((Object) null));

		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The extra second keeps the age past five full minutes so the relative label is stable. A
		// time years back is shown as its date part only.
		assertEquals("5分钟前", StringUtils.friendly_time(
				f.format(new Date(System.currentTimeMillis() - 5 * 60000 - 1000))));
		assertEquals("2001-02-03", StringUtils.friendly_time("2001-02-03 04:05:06"));
	}

	@Test
	public void finishAllActivityFinishesEveryStackedSdkActivity() {
		Activity game = TestHost.startGame().get();
		Activity first = Robolectric.buildActivity(SWILicenceActivity.class).setup().get();
		Activity second = Robolectric.buildActivity(SWILicenceActivity.class).setup().get();

		// The game activity must stay open, so finishAllActivity is expected to reach only the two
		// SDK screens.
		SwiManager.getAppManager().finishAllActivity();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		assertFalse(game.isFinishing());
	}
}
