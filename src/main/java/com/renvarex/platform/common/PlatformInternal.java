/*
 * Works as one shared object that the SDK screens call for login state, account and payment
 * requests, and cached data. Login state lives in the "swiUserAuth" preferences file: userLogin
 * opens the start screen and records device and app details there, the login getters read the
 * stored user name and session id, and userLogout clears the file and stops the floating-ball
 * service. Most server calls forward to ApiClient with the application context. showPaymentCenter
 * stores the game's order fields here before starting the payment screen, and serialized objects
 * are cached in private app files.
 */
package com.renvarex.platform.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiPlatformConfig;
import com.renvarex.platform.SwiPlatformSettings;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.api.ApiClient;
import com.renvarex.platform.bean.Order;
import com.renvarex.platform.bean.PostList;
import com.renvarex.platform.bean.QuestionList;
import com.renvarex.platform.bean.RechargeList;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.TmpUser;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.service.SWISuspensionService;
import com.renvarex.platform.service.SWIWindowManager;
import com.renvarex.platform.ui.SWIPaymentCenterActivity;
import com.renvarex.platform.ui.SWIStartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 内部工具类，封装内部调用功能；
 * 
 */
public class PlatformInternal {

	/**
	 * The single shared instance, created lazily by getInstance and kept for the life of the
	 * process.
	 */
	private static PlatformInternal mPlatformInternal = null;

	/**
	 * Activity that opened the payment center; showPaymentCenter replaces it on each call.
	 */
	private Activity mActivity;
	private int serverId;

	/**
	 * Order details from the game (the cp fields) are overwritten as strings by showPaymentCenter;
	 * amount, exchageRatio, payway and orderId change only through their setters here.
	 */
	private String cpOrderId;
	private String cpPayDesc;
	private String cpGameBiName;
	private String cpAmount;
	private String amount;
	private String cpExchageRatio;
	private String exchageRatio;
	private String payway;
	private String orderId;

	private PlatformInternal() {
	}

	/**
	 * Synchronized so two threads making the first call at the same time cannot build two
	 * instances.
	 */
	public static synchronized PlatformInternal getInstance() {
		if (mPlatformInternal == null) {
			mPlatformInternal = new PlatformInternal();
		}
		return mPlatformInternal;
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public Activity getmActivity() {
		return mActivity;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setcpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getcpOrderId() {
		return cpOrderId;
	}

	public void setcpPayDesc(String cpPayDesc) {
		this.cpPayDesc = cpPayDesc;
	}

	public String getcpPayDesc() {
		return cpPayDesc;
	}

	public void setcpExchageRatio(String cpExchageRatio) {
		this.cpExchageRatio = cpExchageRatio;
	}

	public String getcpExchageRatio() {
		return cpExchageRatio;
	}

	public void setExchageRatio(String exchageRatio) {
		this.exchageRatio = exchageRatio;
	}

	public String getExchageRatio() {
		return exchageRatio;
	}

	public void setcpGameBiName(String cpGameBiName) {
		this.cpGameBiName = cpGameBiName;
	}

	public String getcpGameBiName() {
		return cpGameBiName;
	}

	public void setcpAmount(String cpAmount) {
		this.cpAmount = cpAmount;
	}

	public String getcpAmount() {
		return cpAmount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getAmount() {
		return amount;
	}

	public void setPayway(String payway) {
		this.payway = payway;
	}

	public String getPayway() {
		return payway;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * 判断是否为登录状态
	 * 
	 * @return
	 */
	public boolean isLogined() {
		// A user counts as logged in when a non-empty userName is stored; after userLogout clears
		// the file, this returns false.
		SharedPreferences sp = SwiPlatform.getInstance()
				.getApplicationContext()
				.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		String isLogin = sp.getString("userName", "");
		if (StringUtils.isEmpty(isLogin)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns an empty string, not null, when no user name is stored.
	 */
	public String getLoginUserName() {
		SharedPreferences sp = SwiPlatform.getInstance()
				.getApplicationContext()
				.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		String userName = sp.getString("userName", "");
		return userName;
	}

	/**
	 * Returns an empty string, not null, when no session id is stored.
	 */
	public String getLoginSessionId() {
		SharedPreferences sp = SwiPlatform.getInstance()
				.getApplicationContext()
				.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		String sessionId = sp.getString("sessionId", "");
		return sessionId;
	}

	/**
	 * 登录
	 * 
	 * @param activity
	 * @param listener
	 */
	public void userLogin(Activity activity,
			SwiProCallbackListener.OnLoginProcessListener listener) {

		// startActivity returns at once, so the device and app details below are still gathered
		// and committed within this same call.
		Intent intent = new Intent();
		intent.setClass(activity, SWIStartActivity.class);
		activity.startActivity(intent);

		String platformId = "";
		String gameId = "";
		String channelId = "";
		String versionName = "";
		// 版本号
		Integer versionCode = 0;
		
		String imei = "";
		String mobileNumber = "";
		String ishasSD = "";
		String phonetype = "";
		String sysversion = "";
		String screen = "";
		String operators = "";
		String net = "";

		Context context = SwiPlatform.getInstance().getApplicationContext();
		PackageInfo pinfo = SwiPlatform.getInstance().getPackageInfo();

		// If a read here throws, the empty defaults and version code 0 stay for the fields not yet
		// read; for example, a failure in getSwiPlatformSettings keeps both version values but
		// leaves the three ids empty.
		try {
			versionName = pinfo.versionName;
			versionCode = pinfo.versionCode;
			SwiPlatformSettings appInfo = SwiPlatform.getInstance()
					.getSwiPlatformSettings();
			platformId = appInfo.getPlatfromId();
			gameId = appInfo.getGameId();
			channelId = appInfo.getChannelId();

		} catch (Exception e) {

		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		mobileNumber = tm.getLine1Number();
		// Phone type joins brand and model with '+', and the system version joins model, SDK level
		// and release, so model X on SDK 19, release 4.4 gives "X+19+4.4".
		phonetype = android.os.Build.BRAND + "+" + android.os.Build.MODEL;
		sysversion = android.os.Build.MODEL + "+" + android.os.Build.VERSION.SDK
				+ "+" + android.os.Build.VERSION.RELEASE;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size is stored as width*height in pixels, for example "720*1280".
		screen = dm.widthPixels + "*" + dm.heightPixels;
		operators = tm.getNetworkOperatorName();

		ConnectivityManager connectionManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
		// With no active network, net stays empty; otherwise it holds the state name, such as
		// CONNECTED.
		if (networkInfo != null) {
			net = networkInfo.getState().toString();
		}

		// ishasSD is "1" only when external storage is mounted read-write; any other state,
		// read-only included, gives "0".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			ishasSD = "1";
		} else {
			ishasSD = "0";
		}

		// These values go into the same swiUserAuth file that holds userName and sessionId, so the
		// clear in userLogout wipes them too.
		SharedPreferences info = context.getSharedPreferences("swiUserAuth",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = info.edit();
		edit.putString("platformId", platformId);
		edit.putString("gameId", gameId);
		edit.putString("channelId", channelId);
		edit.putString("versionName", versionName);
		edit.putInt("versionCode", versionCode);
		edit.putString("imei", imei);
		edit.putString("mobileNumber", mobileNumber);
		edit.putString("ishasSD", ishasSD);

		edit.putString("phonetype", phonetype);
		edit.putString("sysversion", sysversion);
		edit.putString("screen", screen);
		edit.putString("operators", operators);
		edit.putString("net", net);

		// commit writes synchronously and returns only when the write is done.
		edit.commit();
	}

	/**
	 * 注销
	 * 
	 * @param activity
	 */
	public void userLogout(Activity activity) {
		Context context = SwiPlatform.getInstance().getApplicationContext();

		SharedPreferences sp = context.getSharedPreferences("swiUserAuth",
				Context.MODE_PRIVATE);
		String uname = sp.getString("userName", "");
		// 清空改用户信息
		sp.edit().clear().commit();

		// Auto-login is switched off in the separate swiLoginUsers file, which the clear above
		// does not touch.
		SharedPreferences spLoginUsers = context.getSharedPreferences(
				"swiLoginUsers", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spLoginUsers.edit();
		edit.putBoolean("autoLogin", false);
		edit.commit();

		// 停止悬浮球
		Intent i = new Intent(context, SWISuspensionService.class);
		context.stopService(i);
		// Showing is disallowed before the window is removed, the same steps releaseResource runs;
		// the game is told of the logout only after all local state is cleared.
		SWIWindowManager.setAllowShowing(false);
		SWIWindowManager.removeWindow(context);

		SwiProCallbackListener.onUserLogout();
	}

	/**
	 * 登录验证(用户名密码)
	 * 
	 * @param account
	 * @param pwd
	 * @return
	 * @throws SwiException
	 */
	public User loginVerify(String account, String pwd) throws SwiException {
		// Each ApiClient wrapper in this class passes the platform's application context rather
		// than an activity, and lets any SwiException reach the caller.
		return ApiClient.login(SwiPlatform.getInstance()
				.getApplicationContext(), account, pwd);
	}

	/**
	 * 临时用户登陆接口
	 * 
	 * @return
	 * @throws SwiException
	 */
	public TmpUser tmpUser() throws SwiException {
		return ApiClient.getTmpUser(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 修改密码（用户名密码）
	 * 
	 * @param account
	 * @param pwd
	 * @param newPwd
	 * @return
	 * @throws SwiException
	 */
	public Result editPwd(String account, String pwd,
			String newPwd) throws SwiException {
		return ApiClient.editPwd(SwiPlatform.getInstance()
				.getApplicationContext(), account, pwd, newPwd);
	}

	/**
	 * 修改密码（短信验证）
	 * 
	 * @param account
	 * @param code
	 * @param newPwd
	 * @return
	 * @throws SwiException
	 */
	public Result smsEditPwd(String account, String code,
			String newPwd) throws SwiException {
		return ApiClient.smsEditPwd(SwiPlatform.getInstance()
				.getApplicationContext(), account, code, newPwd);
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param account
	 * @return
	 * @throws SwiException
	 */
	public Result smsCode(String account) throws SwiException {
		return ApiClient.smsCode(SwiPlatform.getInstance()
				.getApplicationContext(), account);
	}

	/**
	 * 绑定手机发送验证码（新手机）
	 * 
	 * @param sessionId
	 * @param mobile
	 * @return
	 * @throws SwiException
	 */
	public Result bindPhoneSmsCode(String sessionId, String mobile)
			throws SwiException {
		return ApiClient.bindPhoneSmsCode(SwiPlatform.getInstance()
				.getApplicationContext(), sessionId, mobile);
	}

	/**
	 * 发送验证码（注册）
	 * 
	 * @param mobile
	 * @return
	 * @throws SwiException
	 */
	public Result regPhoneSmsCode(String mobile) throws SwiException {
		return ApiClient.regPhoneSmsCode(SwiPlatform.getInstance()
				.getApplicationContext(), mobile);
	}

	/**
	 * 绑定手机（新手机）
	 * 
	 * @param sessionId
	 * @param mobile
	 * @param checkcode
	 * @return
	 * @throws SwiException
	 */
	public Result bindPhone(String sessionId, String mobile, String checkcode)
			throws SwiException {
		return ApiClient.bindPhone(SwiPlatform.getInstance()
				.getApplicationContext(), sessionId, mobile, checkcode);
	}

	/**
	 * 发送验证码（原有手机）
	 * 
	 * @param sessionId
	 * @return
	 * @throws SwiException
	 */
	public Result usedPhoneSmsCode(String sessionId) throws SwiException {
		return ApiClient.usedPhoneSmsCode(SwiPlatform.getInstance()
				.getApplicationContext(), sessionId);
	}

	/**
	 * 更换原有手机
	 * 
	 * @param sessionId
	 * @param mobile
	 * @param oldCheckcode
	 * @param newCheckcode
	 * @return
	 * @throws SwiException
	 */
	public Result modifyPhone(String sessionId, String mobile,
			String oldCheckcode, String newCheckcode) throws SwiException {
		return ApiClient.modifyPhone(SwiPlatform.getInstance()
				.getApplicationContext(), sessionId, mobile, oldCheckcode,
				newCheckcode);
	}

	/**
	 * 注册:手机号码检测
	 * 
	 * @param mobile
	 * @return
	 * @throws SwiException
	 */
	public Result checkMobile(String mobile) throws SwiException {
		return ApiClient.checkMobile(SwiPlatform.getInstance()
				.getApplicationContext(), mobile);
	}

	/**
	 * 注册
	 * 
	 * @param account
	 * @param pwd
	 * @param code
	 * @return
	 * @throws SwiException
	 */
	public User registerVerify(String account, String pwd, String code)
			throws SwiException {
		return ApiClient.register(SwiPlatform.getInstance()
				.getApplicationContext(), account, pwd, code);
	}

	/**
	 * 激活统计用户信息
	 * 
	 * @return
	 * @throws SwiException
	 */
	public Result activateVerify() throws SwiException {
		return ApiClient.activate(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 检查安装包的渠道信息
	 * 
	 * @return
	 * @throws SwiException
	 */
	public Result checkInstall() throws SwiException {
		return ApiClient.checkInstall(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 查询用户余额
	 * 
	 * @return
	 * @throws SwiException
	 */
	public User userBalance() throws SwiException {
		return ApiClient.getUserBalance(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 获取用户信息-账号
	 * 
	 * @return
	 * @throws SwiException
	 */
	public User userInfo() throws SwiException {
		return ApiClient.getUserInfo(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 建立充值订单
	 * 
	 * @return
	 * @throws SwiException
	 */
	public Order createOrder() throws SwiException {
		return ApiClient.createOrder(SwiPlatform.getInstance()
				.getApplicationContext());
	}

	/**
	 * 编辑充值订单-充值卡
	 * 
	 * @param p2_Order
	 * @param p3_Amt
	 * @param pa7_cardAmt
	 * @param pa8_cardNo
	 * @param pa9_cardPwd
	 * @param pd_FrpId
	 * @return
	 */
	public Result payYPCard(String p2_Order, String p3_Amt, int pa7_cardAmt,
			String pa8_cardNo, String pa9_cardPwd, String pd_FrpId)
			throws SwiException {
		return ApiClient.payYPCard(SwiPlatform.getInstance()
				.getApplicationContext(), p2_Order, p3_Amt, pa7_cardAmt,
				pa8_cardNo, pa9_cardPwd, pd_FrpId);
	}

	/**
	 * 显示充值中心
	 * 
	 */
	public void showPaymentCenter(Activity activity, int serverId,
			int exchageRatio, String cpGameBiName, String cpOrderId,
			int cpAmount, String cpPayDesc) {
		// Numbers are cached as strings, so cpAmount 600 is stored as "600"; the ratio argument
		// goes into cpExchageRatio, and exchageRatio keeps its old value.
		mActivity = activity;
		this.serverId = serverId;
		this.cpOrderId = cpOrderId;
		this.cpAmount = String.valueOf(cpAmount);
		this.cpPayDesc = cpPayDesc;
		this.cpExchageRatio = String.valueOf(exchageRatio);
		this.cpGameBiName = cpGameBiName;

		// Extras use the field names as keys; serverId goes as an int, while cpAmount and
		// cpExchageRatio go as strings, so 10 becomes "10".
		Intent intent = new Intent(activity, SWIPaymentCenterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("serverId", serverId);
		bundle.putString("cpOrderId", cpOrderId);
		bundle.putString("cpAmount", cpAmount + "");
		bundle.putString("cpPayDesc", cpPayDesc);
		bundle.putString("cpExchageRatio", exchageRatio + "");
		bundle.putString("cpGameBiName", cpGameBiName);

		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 登录后启动悬浮球服务
	 */
	public void LoginComplete() {
		Context context = SwiPlatform.getInstance().getApplicationContext();
		// Showing is allowed before the service starts, the reverse of the order used when
		// stopping it.
		SWIWindowManager.setAllowShowing(true);
		Intent i = new Intent(context, SWISuspensionService.class);
		context.startService(i);
	}

	/**
	 * 新增反馈
	 * 
	 * @param contacts
	 *            联系人
	 * @param gamearea
	 *            游戏所在区
	 * @param rolename
	 *            角色名
	 * @param content
	 * @throws SwiException
	 */
	public Result addThread(String contacts, String gamearea, String rolename,
			String content) throws SwiException {
		return ApiClient.addThread(SwiPlatform.getInstance()
				.getApplicationContext(), contacts, gamearea, rolename, content);
	}

	/**
	 * 获取问题列表
	 * 
	 */
	public QuestionList getQuestionList(int pageIndex, boolean isRefresh)
			throws SwiException {
		// Requests pages of 10 questions; pageIndex is forwarded as given.
		return ApiClient.getQuestionList(SwiPlatform.getInstance()
				.getApplicationContext(), pageIndex, 10);
	}

	/**
	 * 获取问题回复列表列表
	 * 
	 */
	public PostList getPostList(int tid, int pageIndex, boolean isRefresh)
			throws SwiException {
		// Requests the replies of thread tid, 10 per page.
		return ApiClient.getPostList(SwiPlatform.getInstance()
				.getApplicationContext(), tid, pageIndex, 10);
	}

	/**
	 * 提交评价
	 * 
	 * @param tid
	 * @param ratePid
	 * @param rateVal
	 * @param msgVal
	 */
	public Result submitRate(int tid, int ratePid, int rateVal, String msgVal)
			throws SwiException {
		return ApiClient.submitRate(SwiPlatform.getInstance()
				.getApplicationContext(), tid, ratePid, rateVal, msgVal);
	}

	/**
	 * 新增问题追问
	 * 
	 * @param tid
	 * @param content
	 */
	public Result addPost(int tid, String content) throws SwiException {
		return ApiClient.addPost(SwiPlatform.getInstance()
				.getApplicationContext(), tid, content);
	}

	/**
	 * 充值日志
	 * 
	 * @throws SwiException
	 */
	public RechargeList getRechargeList(int pageIndex, boolean isRefresh)
			throws SwiException {
		// Requests 10 recharge records per page, the same page size as the question and reply
		// lists.
		return ApiClient.getRechargeList(SwiPlatform.getInstance()
				.getApplicationContext(), pageIndex, 10);
	}

	/**
	 * Shows a dialog that cannot be cancelled, so the back key does not close it and its one way
	 * out is the button; the button dismisses it, calls finishAllActivity on the app manager and
	 * reports finishFlag with the stored order id.
	 */
	public void payFinishDialog(final Activity activity,
			final boolean finishFlag, String dialogInfo) {

		// Style, layout and view ids are looked up from these name strings through ResourceUtils.
		final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(
				activity, "payment_dialog_style"));
		dialog.setCancelable(false);
		dialog.setContentView(ResourceUtils.getLayoutId(activity,
				"swi_payment_finish_dialog"));
		TextView infoTv = (TextView) dialog.findViewById(ResourceUtils.getId(
				activity, "swi_tv_finish_dialog_info"));

		infoTv.setText(dialogInfo);
		final Button backBtn = (Button) dialog.findViewById(ResourceUtils
				.getId(activity, "swi_btn_dialog_finish_back"));

		backBtn.setText("返回游戏");
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
				SwiManager.getAppManager().finishAllActivity();
				// The order id is read when the button is pressed, so it is the one from the
				// latest showPaymentCenter call, not from when the dialog was built.
				SwiProCallbackListener.onPlatformBackground(finishFlag,
						PlatformInternal.getInstance().getcpOrderId());
			}

		});
		dialog.show();

	}

	/**
	 * Sdk退出释放资源以及服务
	 */
	public void releaseResource(Activity activity) {
		// Runs the same floating-ball shutdown as userLogout but leaves the stored login data and
		// the auto-login flag unchanged.
		Context context = SwiPlatform.getInstance().getApplicationContext();
		// 停止悬浮球
		Intent i = new Intent(context, SWISuspensionService.class);
		context.stopService(i);
		SWIWindowManager.setAllowShowing(false);
		SWIWindowManager.removeWindow(context);
	}

	// 网络状态检测
	public boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// True for a connected or still-connecting network; false when there is no active network.
		return ni != null && ni.isConnectedOrConnecting();
	}

	// 检测缓存文件是否可用
	private boolean isReadDataCache(String cachefile) {
		// 判断是否存在
		if (readObject(SwiPlatform.getInstance().getApplicationContext(),
				cachefile) != null) {
			// A cache counts as usable only if its file exists and deserializes; a missing,
			// corrupt or incompatible file reads as null, so this returns false.
			return true;
		} else {
			return false;
		}
	}

	// 检测缓存文件是否存在
	private boolean isExistDataCache(String cachefile) {
		boolean exist = false;
		Context context = SwiPlatform.getInstance().getApplicationContext();
		// Looks in the app's private files directory, where saveObject writes through
		// openFileOutput.
		File data = context.getFileStreamPath(cachefile);
		if (data.exists())
			exist = true;
		return exist;
	}

	// 序列化数据到缓存文件
	public boolean saveObject(Context context, Serializable ser,
			String fileName) {
		// Both streams start null so the finally block can close whatever was opened; closing a
		// null stream throws, and that error is swallowed.
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name instead of appending to it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// Returns true once the object is flushed; errors while closing in the finally block
			// do not change the result, and any earlier exception gives false.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	// 反序列化数据到对象
	public Serializable readObject(Context context, String fileName) {
		// A missing file returns null at once, without opening any stream.
		if (!isExistDataCache(fileName))
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			// Any read failure ends in null; only an InvalidClassException, raised when the stored
			// class no longer matches, also deletes the file so later reads do not fail the same
			// way.
			return (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败则删除缓存数据(可能是修改了serialVersionUID)
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(fileName);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * 临时存储
	 * @param key
	 * @param value
	 */
	public void setProperty(String key,String value) {
		 // Values are kept in the SDK config from SwiPlatformConfig for the application context,
		 // not in the swiUserAuth preferences.
		 SwiPlatformConfig.getSdkConfig(SwiPlatform.getInstance().getApplicationContext()).set(key, value);
	}
	
	/**
	 * 获取临时数据
	 * @param key
	 * @return
	 */
	public String getProperty(String key) {
		return SwiPlatformConfig.getSdkConfig(SwiPlatform.getInstance().getApplicationContext()).get(key);
	}
	
	/**
	 * 清除临时数据
	 * @param key
	 */
	public void removeProperty(String ... key) {
		// Takes any number of keys and passes the whole array to remove in a single call.
		SwiPlatformConfig.getSdkConfig(SwiPlatform.getInstance().getApplicationContext()).remove(key);
	}
	
}
