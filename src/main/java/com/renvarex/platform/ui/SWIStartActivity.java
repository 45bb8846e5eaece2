/*
 * Launch screen that starts a loading animation and then routes the user according to the
 * activateStatus flag in the swiUserActivate preferences. When the flag is true it goes straight
 * to the login screen with an empty user list. Otherwise it starts two background requests at
 * once: checkInstall, whose result opens either the login screen with the returned users or the
 * first-login screen, and sdkActivate, which sets the flag only when activation succeeds. Each
 * request posts one Message to a Handler created on the UI thread, and the back key is swallowed.
 */
package com.renvarex.platform.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动界面，在此进行激活及检查是否安装应用，若未安装则引导进入一键注册
 *
 */
public class SWIStartActivity extends SWIAsynBaseActivity {
    private SharedPreferences activateSP;
    /**
     * Read once in onCreate with a default of false, so a first launch takes the
     * check-and-activate path.
     */
    private Boolean activateStatus;
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "swi_start"));
        loadingImage = (ImageView) findViewById(ResourceUtils.getId(this, "swi_auto_loading"));
        loadingImage.setImageResource(ResourceUtils.getAnimId(this, "h_loading"));
        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();
        activateSP = SwiPlatform.getInstance().getApplicationContext()
                .getSharedPreferences("swiUserActivate", MODE_PRIVATE);
        activateStatus = activateSP.getBoolean("activateStatus", false);
        if (activateStatus == true) {
            // An empty list is sent, so the login screen gets canAutoLogin true without any users
            // from this screen.
            List<User> userList = new ArrayList<>();
            uriToLogin(userList);
        } else if (activateStatus == false) {
            checkInstall();
            sdkActivate(activateSP);
        }
    }

    private void uriToLogin(List<User> userList) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("canAutoLogin", true);
        // The raw list wraps the whole user list as its single element, so "list" holds one item.
        ArrayList list = new ArrayList();
        list.add(userList);
        bundle.putParcelableArrayList("list", list);
        intent.putExtras(bundle);
        intent.setClass(this, SWILoginActivity.class);
        startActivity(intent);
        SwiManager.getAppManager().finishAllActivity();
    }

    private void uriToQuickRegister() {
        Intent intent = new Intent(this, SWILoginFirstActivity.class);
        startActivity(intent);
        SwiManager.getAppManager().finishAllActivity();
    }

    /**
     * @Title: checkInstall
     * @Description: 检查是否安装应用
     */
    private void checkInstall() {
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Any result other than 1, whether a rejection (0) or an exception (-1), leads to
                // the first-login screen.
                if (msg.what == 1) {
                    List<User> userList = (List<User>) msg.obj;
                    uriToLogin(userList);
                } else {
                    uriToQuickRegister();
                }
            }
        };
        // Navigation depends only on this check and does not wait for sdkActivate, which runs at
        // the same time.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result res = PlatformInternal.getInstance().checkInstall();
                    if (res.OK()) {
                        msg.what = 1;
                        msg.obj = res.getUserList();
                    } else {
                        msg.what = 0;
                        msg.obj = res.getErrorMessage();
                    }
                } catch (SwiException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    private void sdkActivate(final SharedPreferences activateSP) {
        // Created during onCreate, so messages are handled on the UI thread.
        Handler activateHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Only a successful activation stores the flag; rejections and exceptions leave it
                // false, so activation is tried again on the next launch.
                if (msg.what == 1) {
                    SharedPreferences.Editor ed = activateSP.edit();
                    ed.putBoolean("activateStatus", true);
                    ed.commit();
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result res = PlatformInternal.getInstance().activateVerify();
                    if (res.OK()) {
                        // 激活成功
                        msg.what = 1;
                        msg.obj = "激活成功";
                    } else {
                        msg.what = 0;
                        msg.obj = res.getErrorMessage();
                    }
                } catch (SwiException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                activateHandler.sendMessage(msg);
            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for the back key without calling super skips the default back handling,
        // so this screen is not closed by that key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
