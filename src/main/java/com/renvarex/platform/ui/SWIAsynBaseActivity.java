/*
 * Base class for screens that do background work. It holds one TipsDialog reference that is shown
 * and dismissed through a Handler created in onCreate, so worker threads can request either action
 * and it runs on the main thread. It also offers username and password checks that show a toast
 * and return false on failure. The shown dialog cannot be cancelled by the user, and onDestroy
 * dismisses any dialog still showing. showTipsDialog and dismissTipsDialog rely on mHandler, so
 * they need onCreate to have run first.
 */
package com.renvarex.platform.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.ToastUtils;
import com.renvarex.platform.widget.TipsDialog;

/**
 * 异步操作基础Activity，提供提示对话框和输入校验
 */
public class SWIAsynBaseActivity extends SWIBaseActivity {
	/** Dialog */
	protected TipsDialog mDialog;
	protected Handler mHandler;
	protected DialogInterface.OnCancelListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is added, so this comes before
		// super.onCreate and before any setContentView in subclasses.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// With no looper argument the Handler binds to the thread running onCreate, which is the
		// main thread.
		mHandler = new Handler();
		this.mListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The work is posted rather than run directly, so this can be called from any thread; each
	 * call builds a new dialog and stores it in mDialog.
	 */
	protected void showTipsDialog(final String message) {
		mHandler.post(new Runnable() {
			public void run() {
				try {
					mDialog = new TipsDialog(SWIAsynBaseActivity.this);
					mDialog.setOnCancelListener(mListener);
					mDialog.setCanceledOnTouchOutside(false);
					mDialog.setCancelable(false);
					mDialog.showD(message);
				} catch (Exception e) {

				}
			}
		});
	}

	protected void dismissTipsDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
			}
		});
	}

	/**
	 * Runs on the calling thread without posting, so the dialog is already dismissed when this
	 * returns.
	 */
	protected void dismissTipsDialogDirect() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * If the trimmed name is empty, the caller's toast text is shown. Otherwise every space is
	 * removed and the length must be 4 to 30 inclusive: "ab cd" becomes "abcd" (4) and passes,
	 * while "abc" shows swi_username_error.
	 */
	protected boolean checkUsername(String username, String toast) {
		boolean checkFlag = false;
		String temp = username.trim();
		if (temp == null || "".equals(temp))
			ToastUtils.showToast(this, toast);
		else {
			temp = temp.replaceAll(" ", "");
			if (temp.length() < 4 || temp.length() > 30)
				ToastUtils
						.showToast(this,
								getResources().getString(
										ResourceUtils.getStringId(this,
												"swi_username_error")));
			else
				checkFlag = true;
		}
		return checkFlag;
	}

	/**
	 * Same flow as checkUsername, but with a fixed empty-input message and a 6 to 16 range:
	 * "12345" (5) fails with swi_pwd_error, and a 16-character value passes.
	 */
	protected boolean checkPassword(String passWord) {
		boolean checkFlag = false;
		String temp = passWord.trim();
		if (temp == null || "".equals(temp)) {
			ToastUtils.showToast(SWIAsynBaseActivity.this, getResources().getString(
					ResourceUtils.getStringId(this, "swi_password_null")));

		} else {
			temp = temp.replaceAll(" ", "");
			if (temp.length() < 6 || temp.length() > 16)
				ToastUtils.showToast(this, getResources().getString(
						ResourceUtils.getStringId(this, "swi_pwd_error")));
			else
				checkFlag = true;
		}
		return checkFlag;
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, while the activity's window still
		// exists.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
