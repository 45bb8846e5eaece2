/*
 * Base activity that shows and hides one progress TipsDialog at a time through a Handler made in
 * onCreate, so showProgressDialog and dismissProgressDialog may be called from any thread and run
 * in posting order on the main thread. onCreate must run before either of them. It also builds
 * titled dialogs from layout resources, and it closes an open progress dialog in onDestroy.
 */
package com.renvarex.platform.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.widget.TipsDialog;

public class SWIPayBaseActivity extends SWIBaseActivity {
	// handler
	protected Handler mHandler;
	protected TipsDialog mDialog;
	// eventhandler
	protected DialogInterface.OnCancelListener mOnCancelListener;
	protected DialogInterface.OnKeyListener mOnKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bound to the looper of the thread running onCreate, which is the main thread, so the
		// posted runnables below touch views there.
		mHandler = new Handler();
		// Empty listener: cancelling a progress dialog just closes it and triggers nothing else.
		mOnCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		};
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the dialog but does not show it, so the caller must call show(); the layout must
	 * contain both text views, or setText fails on a null view.
	 */
	protected Dialog getDialog(String tilte, String info) {
		Dialog dlg = new Dialog(this,
				ResourceUtils.getStyleId(this, "payment_dialog_style"));
		dlg.setContentView(ResourceUtils.getLayoutId(this,
				"swi_payment_layout_dialog"));
		TextView tilteText = (TextView) dlg.findViewById(ResourceUtils.getId(this,
				"swi_tv_dialog_tip_title"));
		TextView infoText = (TextView) dlg.findViewById(ResourceUtils.getId(this,
				"swi_tv_dialog_tip_info"));
		tilteText.setText(tilte);
		infoText.setText(info);
		return dlg;
	}

	protected void showProgressDialog(final String tips, final boolean cancelAble) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					Log.v("SWIPayBaseActivity", "showProgressDialog");
					// Each call makes a new dialog and replaces mDialog, so the one still showing
					// is closed first.
					if ((mDialog != null) && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mDialog = new TipsDialog(SWIPayBaseActivity.this);
					mDialog.setCancelable(cancelAble);
					mDialog.setOnKeyListener(mOnKeyListener);
					mDialog.setOnCancelListener(mOnCancelListener);
					mDialog.showD(tips);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void dismissProgressDialog() {
		// Posted like showProgressDialog, so it runs after a show that is still waiting.
		mHandler.post(new Runnable() {
			public void run() {
				if ((mDialog != null) && mDialog.isShowing()) {
					mDialog.dismiss();
					// Cleared only when it was showing; a dialog already hidden stays referenced
					// until the next show replaces it.
					mDialog = null;
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if ((mDialog != null) && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
