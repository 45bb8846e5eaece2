/*
 * Gives a first-time user two paths: open registration with fromLoginFirst true, or create a
 * temporary account and register it at once. The temporary path chains two background calls,
 * tmpUser then registerVerify. Each runs on its own thread and posts a Message (1 success, 0
 * failed validation, -1 SwiException) to a Handler that dismisses the tips dialog before acting.
 * On success it saves the credentials, autoLogin flag, swiUserAuth entries and local user row,
 * reports login success, finishes the tracked activities and calls LoginComplete.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.renvarex.platform.SwiErrorCode;
import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.TmpUser;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.UIHelper;

public class SWILoginFirstActivity extends SWIAsynBaseActivity implements View.OnClickListener {

	/**
	 * Starts the temporary-account path.
	 */
	private Button mBtnTry;

	private Button mBtnReg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_login_first"));
		mBtnTry = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_try"));
		mBtnTry.setOnClickListener(this);
				
		//添加注册登录按钮事件
		mBtnReg = (Button)findViewById(ResourceUtils.getId(this,"swi_btn_reg_login"));
		mBtnReg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
	   int vId = v.getId();
		//点击试试看按钮
		if (vId == ResourceUtils.getId(this, "swi_btn_try")) {
			getTmpUser();
		}
		//点击注册登录按钮
		else if (vId == ResourceUtils.getId(this, "swi_btn_reg_login")) {
			//用intent跳转，并实现对象传值
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("fromLoginFirst", true);
			intent.putExtras(bundle);
			intent.setClass(this, SWIRegisterActivity.class);
			startActivity(intent);
			SwiManager.getAppManager().finishAllActivity();
		}
	}
	
	/**
	 * Only a what-1 result goes on to register, using the returned name and password. A 0 result
	 * shows a fixed toast, and the error text placed in obj is not shown.
	 */
	private void getTmpUser(){
		showTipsDialog("创建临时帐号中...");
		final Handler tmpReghandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if(msg.what == 1){
					TmpUser tmpuser =  (TmpUser)msg.obj;
					register(tmpuser.getUserName(),tmpuser.getPassword());
				}else if(msg.what == 0){
					UIHelper.ToastMessage(SWILoginFirstActivity.this, "创建临时帐号失败");
				}else if(msg.what == -1){
					SwiException e = (SwiException)msg.obj;
				     e.makeToast(SWILoginFirstActivity.this);
				}
			}
		};
		
		Thread tmpUserThread = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
					TmpUser tmuser = PlatformInternal.getInstance().tmpUser();
					Result res = tmuser.getValidate();
					if(res.OK()){
						msg.what = 1;
						msg.obj = tmuser;
					}else{
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				
				tmpReghandler.sendMessage(msg);
			}
		};
		tmpUserThread.start();
	}
	
	/**
	 * The third registerVerify argument is an empty string.
	 */
	private void register(final String account, final String pwd){
		showTipsDialog("正在注册...");
		final Handler registerHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if(msg.what == 1){
					User user =  (User)msg.obj;
					// Fixed at true, so the name, password and autoLogin flag are saved for
					// lastAccountLogin on the login screen.
					Boolean isRememberMe = true;
					if(isRememberMe){
						Context context = SwiPlatform.getInstance().getApplicationContext();
						SPManager.setLoginUser(context, "userName", account);
						SPManager.setLoginUser(context, "password", pwd);
						//自动登录标记
						SPManager.setLoginUserBoolean(context, "autoLogin", true);
					}else{
						//禁用自动登录
						SPManager.clearLoginUser(SwiPlatform.getInstance().getApplicationContext());
					}
					SharedPreferences preferences=SwiPlatform.getInstance().getApplicationContext().getSharedPreferences("swiUserAuth",MODE_PRIVATE);
				        SharedPreferences.Editor editor=preferences.edit();//获取编辑器
				        editor.putString("userName", account);
				        editor.putString("password", pwd);
				        editor.putString("sessionId", user.getSessionId());
				        editor.putString("loginMarkTime", "");
				        editor.commit();//提交修改
				        
				        user.setUserName(account);
				        // Here the password is always kept in the local row, unlike the login
				        // screen, where remember-me decides.
				        user.setUserPwd(pwd);
					    // A new SQLiteManager is created here because this screen keeps none in a
					    // field.
					    SQLiteManager mSqLiteManager = new SQLiteManager(SWILoginFirstActivity.this);
					    mSqLiteManager.updateOrInsert(user);
					  //执行登录成功回调
					  SwiProCallbackListener.onLoginProcess(SwiErrorCode.SWI_LOGIN_SUCCESS);
					  //结束所有Activity
					  SwiManager.getAppManager().finishAllActivity();
					  PlatformInternal.getInstance().LoginComplete();
				}else if(msg.what == 0){
					UIHelper.ToastMessage(SWILoginFirstActivity.this, "注册失败,"+msg.obj);

				}else if(msg.what == -1){
					SwiException e = (SwiException)msg.obj;
				    e.makeToast(SWILoginFirstActivity.this);
				}
			}
		};
		
		Thread registerThread = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
				  User userRes = PlatformInternal.getInstance().registerVerify(account, pwd, "");
				  Result res = userRes.getValidate();
				  if(res.OK()){
						msg.what = 1;
						msg.obj = userRes;
				  }else{
						msg.what = 0;
						msg.obj = res.getErrorMessage();
				  }
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				
				registerHandler.sendMessage(msg);
			}
		};
		
		registerThread.start();
	}
	
	/**
	 * Reports a cancelled login after the default back handling.
	 */
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		  //执行登录取消回调
		SwiProCallbackListener.onLoginProcess(SwiErrorCode.SWI_LOGIN_CANCELED);	
	}
}
