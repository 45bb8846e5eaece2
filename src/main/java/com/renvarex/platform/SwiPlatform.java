/*
 * Gives the game one entry point to the platform SDK: a lazily created singleton keeps the Context
 * and a copy of the settings passed to init, and hands login, logout, payment and release calls to
 * the PlatformInternal singleton. Listeners and the calling Activity are parked in
 * SwiProCallbackListener's static fields before the matching internal call, so callbacks fired
 * through that holder reach them. init must come first: most calls run initCheck, which only tests
 * the static Context, and return early (or 1018 for payment) when it is null.
 */
package com.renvarex.platform;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renvarex.platform.common.LogUtils;
import com.renvarex.platform.common.PlatformInternal;

/**
 * SDK接入主类
 */
public class SwiPlatform {

	private static LogUtils log = LogUtils.getInstance(SwiPlatform.class
			.getName());

	private static SwiPlatform mInstance;

	/**
	 * Static, so it outlives the instance and is shared with setApplicationContext; it is the only
	 * value initCheck tests.
	 */
	private static Context mContext;

	private SwiPlatformSettings mSwiPlatformSettings;

	private PlatformInternal mPlatformInternal;

	private SwiPlatform() {
		mPlatformInternal = PlatformInternal.getInstance();
	}

	/**
	 * SDK单例
	 * 
	 * @return
	 */
	public synchronized static SwiPlatform getInstance() {
		// The method is synchronized on the class, so the null check and the creation happen
		// together and concurrent first calls get the same object.
		if (mInstance == null) {
			mInstance = new SwiPlatform();
		}
		return mInstance;
	}

	/**
	 * 在使用SwiPlatform的其它方法前，必须优先调用此方法进行初始化赋值
	 * 
	 * @param context
	 * @param pt_settings
	 */
	public void init(Context context, SwiPlatformSettings pt_settings) {
		mContext = context;

		// This local hides the field. Settings are built fresh from the category, appid, appkey
		// and secret that pt_settings holds.
		SwiPlatformSettings mSwiPlatformSettings = new SwiPlatformSettings(
				pt_settings.getGameCategory(), pt_settings.getmAppid(),
				pt_settings.getmAppkey(), pt_settings.getmApp_secret());

		// 平台、游戏、渠道id取自传入的参数
		mSwiPlatformSettings.setPlatfromId(pt_settings.getPlatfromId());
		mSwiPlatformSettings.setGameId(pt_settings.getGameId());
		mSwiPlatformSettings.setChannelId(pt_settings.getChannelId());

		// Orientation is not copied, so the stored settings keep the portrait default whatever
		// pt_settings held.
		this.mSwiPlatformSettings = mSwiPlatformSettings;

	}

	public Context getApplicationContext() {
		if (!initCheck()) {
			return null;
		}

		return mContext;
	}

	/**
	 * Setting a context here without init makes initCheck pass while mSwiPlatformSettings can
	 * still be null.
	 */
	public void setApplicationContext(Context context) {

		mContext = context;
	}

	public SwiPlatformSettings getSwiPlatformSettings() {
		if (!initCheck()) {
			return null;
		}

		return mSwiPlatformSettings;
	}

	private boolean initCheck() {

		if (null == mContext) {
			log.logD("context 为空，请先调用init(Context paramContext, SwiPlatformSettings paramSwiPlatformSettings)方法！");
			return false;
		}
		return true;
	}

	/**
	 * 是否是登录状态
	 * 
	 * @return
	 */
	public boolean swiIsLogined() {
		return mPlatformInternal.isLogined();
	}

	public String swiGetLoginUserName() {
		return mPlatformInternal.getLoginUserName();
	}

	public String swiGetLoginSessionId() {
		return mPlatformInternal.getLoginSessionId();
	}

	/**
	 * 登录
	 */
	public void swiLogin(Activity activity,
			SwiProCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (!initCheck()) {
			return;
		}

		// Registered before userLogin runs, so a code sent through
		// SwiProCallbackListener.onLoginProcess during or after login reaches this listener; a
		// later swiLogin replaces it.
		SwiProCallbackListener
				.setOnLoginProcessListener(onLoginProcessListener);
		SwiProCallbackListener.callbackActivity = activity;
		mPlatformInternal.userLogin(activity, onLoginProcessListener);
	}

	/**
	 * 在平台中点击注销后回调
	 * 
	 * @param listener
	 */
	public void swiSetOnUserLogoutListener(SwiProCallbackListener.OnUserLogoutLister listener) {
		if (!initCheck()) {
			return;
		}
		SwiProCallbackListener.mOnUserLogoutLister = listener;
	}

	/**
	 * 游戏中使用此方法退出登录
	 * 
	 * @param activity
	 */
	public void swiLogout(Activity activity) {
		// Runs without initCheck, unlike login and payment.
		mPlatformInternal.userLogout(activity);
	}

	/**
	 * 设置购买时，用户在SDK页面点击返回事件时回调
	 */
	@SuppressWarnings("unused")
	private void swiSetExitPlatformListener(SwiProCallbackListener.OnExitChargeCenterListener listener) {
		if (!initCheck()) {
			return;
		}
		SwiProCallbackListener.mOnPlatformBackgroundListener = listener;
	}

	/**
	 * 游戏充值
	 * 
	 * @param activity
	 * @param sid
	 *            服务器id
	 * @param exchangeRatio
	 * @param gameBiName
	 * @param orderId
	 * @param amount
	 * @param payDesc
	 * @return 未初始化时返回1018，否则返回1020
	 */
	public int swiUniPayForCoin(Activity activity, int sid, int exchangeRatio,
			String gameBiName, String orderId, int amount, String payDesc,
			SwiProCallbackListener.OnExitChargeCenterListener listener) {
		if (!initCheck()) {
			return 1018;
		}

		// Replaces whatever listener an earlier payment left behind; the order result arrives
		// later through onPlatformBackground, not through the return value.
		SwiProCallbackListener.mOnPlatformBackgroundListener = listener;
		SwiProCallbackListener.callbackActivity = activity;
		mPlatformInternal.showPaymentCenter(activity, sid, exchangeRatio, gameBiName,
				orderId, amount, payDesc);
		// 1020 means the request was handed to the payment center, not that it succeeded.
		return 1020;
	}

	/**
	 * 游戏退出，释放平台资源
	 * 
	 * @param activity
	 */
	public void swiExit(final Activity activity) {
		if (!initCheck()) {
			return;
		}

		mPlatformInternal.releaseResource(activity);
	}

	/**
	 * Reads mContext directly with no initCheck, so init or setApplicationContext must have run.
	 */
	public PackageInfo getPackageInfo() {
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// On NameNotFoundException an empty PackageInfo is returned, so callers never receive
		// null.
		if (pi == null) {
			pi = new PackageInfo();
		}

		return pi;
	}

}
