/*
 * Password-change screen. The modify button strips spaces from the four fields and validates the
 * account, the old password, the new password and the confirmation in that order. editPwd then
 * calls PlatformInternal.editPwd on a worker thread, which reports back to a main-thread Handler
 * with what=1 for success, 0 for a server error message and -1 for a SwiException. On success the
 * account and new password are saved to SPManager, autoLogin is cleared, a User is upserted
 * through SQLiteManager, and the screen returns to login. The back key and the back button also go
 * to SWILoginActivity and finish all tracked activities.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;

public class SWIEditPwdActivity extends SWIAsynBaseActivity implements
		View.OnClickListener {

	private TextView mBack;

	private EditText mAccount;
	private String mAccountVal;
	private EditText mPwd;
	private String mPwdVal;
	private EditText mNewPwd;
	private String mNewPwdVal;
	private EditText mConfirmPwd;
	private String mConfirmPwdVal;

	private Button mBtnModify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtils
				.getLayoutId(SWIEditPwdActivity.this, "swi_user_edit_pwd"));

		mBack = (TextView) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_btn_back"));
		mBack.setOnClickListener(this);

		mAccount = (EditText) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_account_modify"));
		mPwd = (EditText) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_pwd_modify"));
		mNewPwd = (EditText) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_new_pwd_modify"));
		mConfirmPwd = (EditText) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_confirm_pwd_modify"));

		mBtnModify = (Button) findViewById(ResourceUtils.getId(
				SWIEditPwdActivity.this, "swi_btn_modify_comm"));
		mBtnModify.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking the repeat count makes a held key act only once, and returning true stops the
		// default back handling.
		if ((keyCode==KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			finishBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtils.getId(SWIEditPwdActivity.this,
				"swi_btn_modify_comm")) {
			// Spaces are removed before validation, so " a b " is checked and submitted as "ab".
			mAccountVal = mAccount.getText().toString().replaceAll(" ", "");
			mPwdVal = mPwd.getText().toString().replaceAll(" ", "");
			mNewPwdVal = mNewPwd.getText().toString().replaceAll(" ", "");
			mConfirmPwdVal = mConfirmPwd.getText().toString()
					.replaceAll(" ", "");
			if (checkUsername(mAccountVal, "请输入帐号")) {
				// The old password is only checked for emptiness, while the new one must pass
				// checkPassword's 6 to 16 rule.
				if (StringUtils.isEmpty(mPwdVal)) {
					UIHelper.ToastMessage(SWIEditPwdActivity.this, "请输入密码");
				} else if (checkPassword(mNewPwdVal)) {
					// The comparison uses the space-stripped values, so "abc 123" and "abc123"
					// count as equal.
					if (!mNewPwdVal.equals(mConfirmPwdVal)) {
						UIHelper.ToastMessage(SWIEditPwdActivity.this,
								"新密码和确认密码不一致");
					} else {
						editPwd(mAccountVal, mPwdVal, mNewPwdVal);
					}
				}
			}
		} else if (id == ResourceUtils.getId(SWIEditPwdActivity.this,
				"swi_btn_back")) {
			finishBack();
		}
	}

	/**
	 * 修改密码
	 */
	public void editPwd(final String account, final String pwd,
			final String newPwd) {
		showTipsDialog("正在提交...");

		// This Handler is created from onClick on the main thread, so handleMessage runs there and
		// can touch views; the dialog is dismissed first for every outcome.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if (msg.what == 1) {
					// 修改成功
					Context context = SwiPlatform.getInstance()
							.getApplicationContext();
					SPManager.setLoginUser(context,
							"userName", account);
					SPManager.setLoginUser(context,
							"password", newPwd);
					// The new credentials are stored, but auto-login is switched off.
					SPManager.setLoginUserBoolean(context,
							"autoLogin", false);
					User user = new User();
					user.setUserName(account);
					user.setUserPwd(newPwd);
					SQLiteManager mSqLiteManager = new SQLiteManager(
							SWIEditPwdActivity.this);
					mSqLiteManager.updateOrInsert(user);
					UIHelper.ToastMessage(SWIEditPwdActivity.this, "修改成功");

					finishBack();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIEditPwdActivity.this, "修改失败,"
							+ msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIEditPwdActivity.this);
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().editPwd(
							account, pwd, newPwd);
					// Only error code 1 counts as success. Any other code sends what=0 with the
					// server's message, which is shown after "修改失败,".
					if (res.getErrorCode() == 1) {
						msg.what = 1;
						msg.obj = res;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}

		}.start();
	}

	// 返回
	private void finishBack() {
		// The login screen is started first, and then every activity registered with the app
		// manager, including this one, is finished.
		Intent intent = new Intent(SWIEditPwdActivity.this,
				SWILoginActivity.class);
		startActivity(intent);
		SwiManager.getAppManager().finishAllActivity();
	}
}
