/*
 * Registers each instance with SwiManager's app manager in onCreate and removes it through
 * finishActivity in onDestroy, so finishAllActivity can reach every live screen.
 */
package com.renvarex.platform.ui;

import android.app.Activity;
import android.os.Bundle;

import com.renvarex.platform.SwiManager;

/**
 * 基础Activity，所有Activity基类
 */
public class SWIBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SwiManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwiManager.getAppManager().finishActivity(this);
    }
}
