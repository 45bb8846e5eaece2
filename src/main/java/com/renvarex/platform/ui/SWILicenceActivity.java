/*
 * Agreement screen. Its back button and back key both open the register screen with this screen's
 * launch extras, then close all tracked activities.
 */
package com.renvarex.platform.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renvarex.platform.SwiManager;
import com.renvarex.platform.common.ResourceUtils;

/**
 * 服务协议页
 */
public class SWILicenceActivity extends SWIBaseActivity implements View.OnClickListener {
	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,"swi_register_agreement_document"));

		mBack = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_back"));
		mBack.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the initial back key-down navigates; repeat events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			uriToActivity();
		    return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 事件绑定
	 * 
	 * @param v
	 */
	public void onClick(View v) {
		int a_id = v.getId();
		if (a_id == ResourceUtils.getId(this,"swi_btn_back")) {
			uriToActivity();
		}

	}

	/**
	 * 转向注册视图
	 */
	private void uriToActivity() {
		// This screen's launch extras are copied onto the register intent.
		Bundle bundle = getIntent().getExtras();
		Intent intent = new Intent(this, SWIRegisterActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
		SwiManager.getAppManager().finishAllActivity();
	}
}
