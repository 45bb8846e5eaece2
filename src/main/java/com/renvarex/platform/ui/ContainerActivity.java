/*
 * Reads the integer "functionCode" extra on creation and, for code 1, shows a confirm/cancel
 * dialog asking whether to close the floating icon. Confirm stops SWISuspensionService, removes
 * the floating window through SWIWindowManager and finishes every tracked activity. Cancel and the
 * back key both call SWIWindowManager.setAllowShowing(true) instead. The functionCode field links
 * onCreate to onKeyDown, so the back-key handling only runs for code 1. Any other code, including
 * 0 when the extra is missing, sets no content view at all.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.service.SWISuspensionService;
import com.renvarex.platform.service.SWIWindowManager;

/**
 * 按 functionCode 显示对应功能界面的容器 Activity
 */
public class ContainerActivity extends SWIBaseActivity {

	private int functionCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra yields 0, which falls to the default branch and leaves the screen
		// without a layout.
		functionCode = getIntent().getIntExtra("functionCode", 0);
		switch (functionCode) {
		case 1:// 悬浮框视图管理
			suspensionClose();
			break;
		default:
			break;
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is not consumed here: after showing is re-allowed, super.onKeyDown still
		// applies the normal back behaviour.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			switch (functionCode) {
			case 1:// 悬浮框视图管理
				SWIWindowManager.setAllowShowing(true);
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void suspensionClose() {
		// The layout and view ids are looked up by name, so "swi_dialog" and the ids below must
		// exist in the app's resources under exactly these names.
		setContentView(ResourceUtils
				.getLayoutId(ContainerActivity.this, "swi_dialog"));
		String title = ContainerActivity.this.getString(ResourceUtils
				.getStringId(ContainerActivity.this, "swi_tip"));
		String content = "是否关闭悬浮图标？\n关闭后下次登录将重新开启";

		TextView tv_title = (TextView) findViewById(ResourceUtils.getId(
				ContainerActivity.this, "swi_tv_dialog_tip_title"));
		TextView tv_content = (TextView) findViewById(ResourceUtils.getId(
				ContainerActivity.this, "swi_tv_dialog_tip_info"));

		tv_title.setText(title);
		tv_content.setText(content);

		Button button_confirm = (Button) findViewById(ResourceUtils.getId(
				ContainerActivity.this, "swi_btn_dialog_confirm"));
		Button button_cancel = (Button) findViewById(ResourceUtils.getId(
				ContainerActivity.this, "swi_btn_dialog_cancel"));

		button_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The application context is used because finishAllActivity below ends this
				// activity right after.
				Context context = SwiPlatform.getInstance()
						.getApplicationContext();
				Intent stopIntent = new Intent(context,
						SWISuspensionService.class);
				context.stopService(stopIntent);
				SWIWindowManager.removeWindow(context);

				// This also finishes the container itself, since SWIBaseActivity registered it
				// with the app manager.
				SwiManager.getAppManager().finishAllActivity();
			}
		});
		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SWIWindowManager.setAllowShowing(true);

				SwiManager.getAppManager().finishAllActivity();
			}
		});
	}
}
