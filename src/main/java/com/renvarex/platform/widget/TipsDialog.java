/*
 * A title-less loading dialog with a transparent window background, built from a layout whose
 * message TextView showD fills before showing. It also changes the back-key result in one case.
 */
package com.renvarex.platform.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.ui.SWILoginActivity;

public class TipsDialog extends Dialog {

	private Context mContext;
	private TextView mTextView;

	public TipsDialog(Context context) {
		super(context);
		mContext = context;
		initDialog();
	}

	public TipsDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	private void initDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(ResourceUtils.getLayoutId(mContext, "swi_custom_progress"), null);
		mTextView = (TextView) v.findViewById(ResourceUtils.getId(mContext, "swi_tv_loading_msg"));
		// requestWindowFeature must run before setContentView, because the framework throws once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(v);
		// Color 0 is fully transparent, so only the inflated layout is visible.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		this.getWindow().setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showD(String message) {
		mTextView.setText(message);
		show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Applies only to a first back press in SWILoginActivity while this exact message is
			// shown: super still runs, but true is returned whatever super reported.
			if (mContext instanceof SWILoginActivity 
					&& mTextView.getText().equals("账号创建中....")) {
				super.onKeyDown(keyCode, event);
				flag = true;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
