/*
 * Password recovery screen that shows one of two blocks, chosen from the launch extras. One block
 * tells an account with no bound phone to contact customer service; the other lets the user
 * request an SMS code and set a new password. Sending a code disables the code button, starts a
 * 60-second countdown on timeHandler and asks the platform for the SMS on a background thread.
 * Submitting the form runs editPwd on a worker thread; on success it chains into login with the
 * new password, which saves the credentials, records the user and closes all tracked activities.
 * Back navigation from either block reopens the login screen.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarex.platform.SwiErrorCode;
import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.UIHelper;

/**
 * 找回密码页
 */
public class SWIFindPwdActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	
	/**
	 * Account name shown in both blocks and sent with the SMS, password change and login requests;
	 * it stays empty when the extra is absent.
	 */
	private String userName = "";
	private String mobNum = "";
	
	// 服务页面
	private LinearLayout sLayout;
	private LinearLayout sBottomLayout;
	
	private Button sBtnBack;
	private TextView sFindPwd;
	private TextView sTel;
	
	// 手机绑定页面
	private LinearLayout pLayout;
	private LinearLayout pBottomLayout;

	private TextView pTvBind;
	private EditText pEtCode;
	private EditText pEtNewPwd;
	private Button pBtnCode;
	private TextView pTel;
	private Button pBtnModifyPwd;
	private TextView pTvBack;
	
	/**
	 * Created when the activity is constructed, so it posts to the UI thread; it carries the
	 * countdown ticks, and onDestroy clears it so pending ticks stop.
	 */
	Handler timeHandler = new Handler();
	private Runnable timeRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,"swi_user_find_pwd"));
		
		sLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"swi_layout_service"));
		sBottomLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"swi_layout_service_bottom"));
		
		pLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"swi_layout_phone"));
		pBottomLayout = (LinearLayout) findViewById(ResourceUtils.getId(this,"swi_layout_phone_bottom"));
		
		// With no extras at all, the service block is shown as if the account were unbound; a
		// missing isBind extra also reads as false.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			if(bundle.getString("userName") != null){
				userName = bundle.getString("userName");
			}
			if(bundle.getString("mobNum") != null){
				mobNum = bundle.getString("mobNum");
			}
			boolean isBind = bundle.getBoolean("isBind");
			// Only the chosen block's views are looked up and wired, so the other block's fields
			// stay null while its layouts are hidden.
			if (isBind) {
				initPhoneBlock();
				
				sLayout.setVisibility(View.GONE);
				sBottomLayout.setVisibility(View.GONE);
				pLayout.setVisibility(View.VISIBLE);
				pBottomLayout.setVisibility(View.VISIBLE);
			} else {
				initServiceBlock();
				
				sLayout.setVisibility(View.VISIBLE);
				sBottomLayout.setVisibility(View.VISIBLE);
				pLayout.setVisibility(View.GONE);
				pBottomLayout.setVisibility(View.GONE);
			}
			
		} else {
			initServiceBlock();
			
			sLayout.setVisibility(View.VISIBLE);
			sBottomLayout.setVisibility(View.VISIBLE);
			pLayout.setVisibility(View.GONE);
			pBottomLayout.setVisibility(View.GONE);
		}
	}
	
	private void initServiceBlock(){
		// Html.fromHtml turns the font tag into orange text around the account name.
		String str = "由于 <font color=\"#FF6600\">" + userName + "</font> 帐号未绑定手机号码，请联系客服人员找回密码";
		sFindPwd = (TextView) findViewById(ResourceUtils.getId(this,"swi_tv_find_pwd"));
		sFindPwd.setText(Html.fromHtml(str));
		
		sTel = (TextView) findViewById(ResourceUtils.getId(this,"swi_fp_tel2"));
		// OR adds the underline flag while keeping any paint flags already set.
		sTel.setPaintFlags(sTel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		sTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				Uri uri = Uri.parse("tel:02000000000");
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});
		
		sBtnBack = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_back"));
		sBtnBack.setOnClickListener(this);
	}
	
	private void initPhoneBlock(){
		String str = "<font color=\"#FF6600\">" + userName + "</font>已绑定<font color=\"#FF6600\">" + mobNum + "</font>手机号码";
		pTvBind = (TextView) findViewById(ResourceUtils.getId(this,"swi_tv_bind"));
		pTvBind.setText(Html.fromHtml(str));

		pEtCode = (EditText) findViewById(ResourceUtils.getId(this,"swi_code"));
		pEtNewPwd = (EditText) findViewById(ResourceUtils.getId(this,"swi_new_pwd"));
		pBtnCode = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_code"));
		pBtnCode.setOnClickListener(this);
		pTel = (TextView) findViewById(ResourceUtils.getId(this,"swi_fp_tel"));
		pTel.setPaintFlags(pTel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // 下划线
		pTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:02000000000");
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});
		pBtnModifyPwd = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_modify_pwd"));
		pBtnModifyPwd.setOnClickListener(this);
		pTvBack = (TextView) findViewById(ResourceUtils.getId(this,"swi_btn_back_tv"));
		pTvBack.setOnClickListener(this);
	}

	/**
	 * Countdown tick. Each run with time left shows it on the code button, decrements it and
	 * reposts itself one second later. At zero it restores the yellow background and the original
	 * label and re-enables the button. Started at 60, it shows 60 down to 1 and resets on the 61st
	 * run, about 60 seconds after the first post.
	 */
	class MyRunnable implements Runnable {
		private int mTime;

		public MyRunnable(int time) {
			this.mTime = time;
		}

		public void run() {
			if (mTime > 0) {
				pBtnCode.setText(getResources().getString(ResourceUtils.getStringId(SWIFindPwdActivity.this,"swi_pwd_btn_code_again")) + "(" + mTime + ")");
				mTime--;
				timeHandler.postDelayed(this,1000);
			} else {
				pBtnCode.setBackgroundResource(ResourceUtils.getDrawableId(SWIFindPwdActivity.this, "swi_l_btn_yellow"));
				pBtnCode.setText(getResources().getString(ResourceUtils.getStringId(SWIFindPwdActivity.this,"swi_pwd_btn_code")));
				pBtnCode.setEnabled(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止验证码倒计时
		timeHandler.removeCallbacksAndMessages(null);

		// Closes any tips dialog still open from a pending request before the window goes away.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		int a_id = v.getId();
		if (a_id == ResourceUtils.getId(this,"swi_btn_back")) {
			finishBack();
		} else if (a_id == ResourceUtils.getId(this,"swi_btn_back_tv")) {
			finishBack();
		} else if (a_id == ResourceUtils.getId(this,"swi_btn_code")) {
			// The button is disabled before the countdown starts, so further taps can't start a
			// second countdown or request until MyRunnable re-enables it.
			pBtnCode.setBackgroundResource(ResourceUtils.getDrawableId(this, "swi_btn_gray"));
			pBtnCode.setEnabled(false);
			
			timeRunnable = new MyRunnable(60);
			timeHandler.post(timeRunnable);
			
			smsCode(userName);
		} else if (a_id == ResourceUtils.getId(this,"swi_btn_modify_pwd")) {
			// Spaces are stripped from both inputs, and only the code's length is checked here:
			// for example, " 12 34 56" becomes "123456" and passes.
			String mCodeVal = pEtCode.getText().toString().replaceAll(" ", "");
			String mNewPwdVal = pEtNewPwd.getText().toString().replaceAll(" ", "");
			
			if (mCodeVal.length() != 6) {
				UIHelper.ToastMessage(this, "请输入6位数字的验证码");
			} else if (this.checkPassword(mNewPwdVal)) {
				this.editPwd(userName, mCodeVal, mNewPwdVal);
			}

		}
	}

	/**
	 * 修改密码
	 * 
	 * @param account
	 * @param code
	 * @param newPwd
	 */
	private void editPwd(final String account, final String code,final String newPwd) {
		// Shows a dialog and calls smsEditPwd on a worker thread. The thread posts what 1 when
		// errorCode is 1, what 0 with the server message otherwise, and what -1 with the thrown
		// SwiException. The handler dismisses the dialog first; on success it logs in with the new
		// password and remember-me set.
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SWIFindPwdActivity.this.dismissTipsDialog();
				if (msg.what == 1) {

					//登录
					login(account, newPwd, true);
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIFindPwdActivity.this, msg.obj + "");
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIFindPwdActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message res = new Message();
				try {
					Result result = PlatformInternal.getInstance().smsEditPwd(account,code, newPwd);
					// Here errorCode 1 means success; login judges its result with Result.OK()
					// instead.
					if (result.getErrorCode() == 1) {
						res.what = 1;
						res.obj = result.getErrorMessage();
					} else {
						res.what = 0;
						res.obj = result.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					res.what = -1;
					res.obj = e;
				}
				handler.sendMessage(res);
			}
		}.start();
	}
	
	/**
	 * 登录验证
	 * 
	 * @param account
	 * @param pwd
	 */
	private void login(final String account, final String pwd,final boolean isRememberMe) {
		// Verifies the credentials on a worker thread; success requires the user's validate Result
		// to be OK. The handler then stores the credentials, updates the local user table, reports
		// SWI_LOGIN_SUCCESS, closes all activities and notifies the platform, in that order.
		showTipsDialog("正在登录...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SWIFindPwdActivity.this.dismissTipsDialog();
				if (msg.what == 1) {
					User user = (User)msg.obj;
					
					// Remember-me stores the name, password and autoLogin flag through SPManager;
					// otherwise that store is cleared. The swiUserAuth preferences below are
					// written in both cases.
					if(isRememberMe){
						Context context = SwiPlatform.getInstance().getApplicationContext();
						SPManager.setLoginUser(context, "userName", account);
						SPManager.setLoginUser(context, "password", pwd);
						SPManager.setLoginUserBoolean(context, "autoLogin", true);
					}else{
						SPManager.clearLoginUser(SwiPlatform.getInstance().getApplicationContext());
					}
					
					SharedPreferences auth = SwiPlatform.getInstance().getApplicationContext().getSharedPreferences("swiUserAuth",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = auth.edit();
					editor.putString("userName", account);
					editor.putString("password", pwd);
					editor.putString("sessionId", user.getSessionId());
					// loginMarkTime is reset to an empty string on each successful login.
					editor.putString("loginMarkTime", "");
					editor.commit();

					user.setUserName(account);
					user.setUserPwd(pwd);
					
					// The user object from the server is given the name and password just used
					// before it is saved, so the stored row carries them.
					SQLiteManager dbHelper = new SQLiteManager(SWIFindPwdActivity.this);
					dbHelper.updateOrInsert(user);
					
					SwiProCallbackListener.onLoginProcess(SwiErrorCode.SWI_LOGIN_SUCCESS);
					
					SwiManager.getAppManager().finishAllActivity();
					
					PlatformInternal.getInstance().LoginComplete();
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIFindPwdActivity.this, "登录失败," + msg.obj);
				}else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIFindPwdActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message res = new Message();
				try {
					User user = PlatformInternal.getInstance().loginVerify(account, pwd);
					Result rs = user.getValidate();
					if(rs.OK()){
						res.what = 1;
						res.obj = user;
					}else{
						res.what = 0;
						res.obj = rs.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					res.what = -1;
					res.obj = e;
				}
				handler.sendMessage(res);
			}
		}.start();
	}
	
	/**
	 * 发送短信验证码
	 * 
	 * @param account
	 */
	private void smsCode(final String account) {
		// Success (what 1) shows nothing, so the countdown started in onClick is the only
		// feedback; failures show a toast.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIFindPwdActivity.this, msg.obj + "");
				}else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIFindPwdActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message res = new Message();
				try {
					Result result = PlatformInternal.getInstance().smsCode(account);
					if (result.getErrorCode() == 1) {
						res.what = 1;
						res.obj = result.getErrorMessage();
					} else {
						res.what = 0;
						res.obj = result.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					res.what = -1;
					res.obj = e;
				}
				handler.sendMessage(res);
			}
		}.start();
	}
	
	/**
	 * Both back buttons and the first back key press come here, so leaving this screen opens login
	 * rather than returning to the previous activity.
	 */
	private void finishBack(){
		Intent intent = new Intent(this, SWILoginActivity.class);
		startActivity(intent);
	
		SwiManager.getAppManager().finishAllActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press navigates; auto-repeat events fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finishBack();
		    return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
