/*
 * Registration screen with two modes: phone number plus SMS code (regType 1) and username plus
 * password (regType 2). The two tab buttons switch between the modes by showing the matching
 * layout and arrow. onCreate binds the views and restores field values and the mode from the
 * launching intent's extras, which use the same keys the licence branch of onClick writes before
 * leaving. Registering and requesting an SMS code each run a platform call on a new thread. The
 * call posts one Message to a Handler created on the UI thread, where what is 1 for success, 0 for
 * a server rejection and -1 for a caught SwiException. A successful code request starts a
 * 30-second countdown driven by timeHandler and MyRunnable, and onDestroy removes its pending
 * posts.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.ToastUtils;
import com.renvarex.platform.common.UIHelper;

public class SWIRegisterActivity extends SWIAsynBaseActivity implements View.OnClickListener {
    private Button mBtnLogin, mBtnPhone, mBtnUsername, mBtnCode, mBtnRegister, mBtnLicence;
    private ImageView mPhoneArrow, mUsernameArrow;
    private LinearLayout mLayoutPhone, mLayoutUsername;
    private EditText mAccount, mPwd, mPhone, mPhoneCode, mPhonePwd;
    private TextView mTvShowPwd, mBack;
    private CheckBox mChkUserReg, mChkShowPwd;
    /**
     * Set to true only when the extras carry fromLoginFirst as true; it picks the target screen in
     * finishBack and is passed on to the licence screen.
     */
    private Boolean fromLoginFirst = false;
    /**
     * 1 means phone registration and 2 means username registration; only the two tab branches of
     * onClick change it, and the register branch reads it to choose which fields to validate.
     */
    private int regType = 1;
    /**
     * Created with the activity, so it runs countdown ticks on the UI thread; MyRunnable reposts
     * itself through it and onDestroy clears it.
     */
    Handler timeHandler = new Handler();
    /**
     * Holds the most recent countdown; it is replaced each time an SMS code is sent successfully.
     */
    private Runnable timeRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "swi_user_register"));
        mBtnPhone = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_phone"));
        mBtnUsername = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_username"));
        mPhoneArrow = (ImageView) findViewById(ResourceUtils.getId(this, "swi_phone_arrow"));
        mUsernameArrow = (ImageView) findViewById(ResourceUtils.getId(this, "swi_username_arrow"));
        mLayoutPhone = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_phone"));
        mLayoutUsername = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_username"));
        mBtnPhone.setOnClickListener(this);
        mBtnUsername.setOnClickListener(this);

        mTvShowPwd = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_show_passord"));
        mTvShowPwd.requestFocus();

        // 返回按钮
        mBack = (TextView) findViewById(ResourceUtils.getId(this, "swi_btn_back"));
        mBack.setOnClickListener(this);

		/* 手机注册元素 */
        mPhone = (EditText) findViewById(ResourceUtils.getId(this, "swi_phone"));
        mPhoneCode = (EditText) findViewById(ResourceUtils.getId(this, "swi_phone_code"));
        mPhonePwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_phone_pwd"));
        mBtnCode = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_code"));
        mBtnCode.setOnClickListener(this);

		/* 用户名注册元素 */
        mAccount = (EditText) findViewById(ResourceUtils.getId(this, "swi_account_input_edit_register"));
        mPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_pwd_input_edit_register"));
        mBtnRegister = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_register_comm"));
        mBtnRegister.setOnClickListener(this);

        mChkUserReg = (CheckBox) findViewById(ResourceUtils.getId(this, "swi_user_checkbox_register"));
        // Starts checked, and the register branch refuses to submit unless the box is still
        // checked.
        mChkUserReg.setChecked(true);
        mChkShowPwd = (CheckBox) findViewById(ResourceUtils.getId(this, "swi_user_show_passord"));
        // Switches only the username password field between visible and hidden input types, then
        // moves the cursor back to the end of the existing text.
        mChkShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mPwd.setSelection(mPwd.getText().length());
                } else {
                    //设置为密码类型
                    mPwd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mPwd.setSelection(mPwd.getText().length());
                }
            }
        });
        // The listener is attached before this call, so if the box starts unchecked the listener
        // runs and the username password starts out visible.
        mChkShowPwd.setChecked(true);

        mBtnLicence = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_agreement_licence"));
        mBtnLicence.setOnClickListener(this);

		/* 登录元素 */
        mBtnLogin = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_login"));
        mBtnLogin.setOnClickListener(this);
        // 获取传递参数
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String phone = bundle.getString("phone");
            String phoneCode = bundle.getString("phoneCode");
            String phonePwd = bundle.getString("phonePwd");
            String name = bundle.getString("name");
            String pwd = bundle.getString("pwd");
            // A missing regType defaults to 1, the phone mode.
            int type = bundle.getInt("regType", 1);
            if (phone != null)
                mPhone.setText(phone);
            if (phoneCode != null)
                mPhoneCode.setText(phoneCode);
            if (phonePwd != null)
                mPhonePwd.setText(phonePwd);
            if (name != null)
                mAccount.setText(name);
            if (pwd != null)
                mPwd.setText(pwd);
            // The login button is shown only for this flag, and the flag also makes back
            // navigation return to the first-login screen.
            if (bundle.getBoolean("fromLoginFirst")) {
                fromLoginFirst = true;
                mBtnLogin.setVisibility(View.VISIBLE);
            }
            // performClick runs the tab's onClick branch, so regType, arrows and layouts are set
            // together; any type other than 1, for example 2, selects username mode.
            if (type == 1) {
                mBtnPhone.performClick();
            } else {
                mBtnUsername.performClick();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press (repeat count 0) goes to finishBack, and returning
        // true consumes it; held-key repeats and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view's id with an id looked up by resource name through
        // ResourceUtils.
        if (v.getId() == ResourceUtils.getId(this, "swi_btn_phone")) {
            regType = 1;
            mPhoneArrow.setVisibility(View.VISIBLE);
            mUsernameArrow.setVisibility(View.GONE);
            mLayoutPhone.setVisibility(View.VISIBLE);
            mLayoutUsername.setVisibility(View.GONE);
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_username")) {
            regType = 2;
            mPhoneArrow.setVisibility(View.GONE);
            mUsernameArrow.setVisibility(View.VISIBLE);
            mLayoutPhone.setVisibility(View.GONE);
            mLayoutUsername.setVisibility(View.VISIBLE);
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_code")) {
            // Spaces are removed before the mobile check, so a number typed in groups still
            // validates.
            String mobile = mPhone.getText().toString().replaceAll(" ", "");
            if (!StringUtils.isMobileNO(mobile)) {
                UIHelper.ToastMessage(this, "请输入正确的手机号码");
                return;
            }
            regPhoneSmsCode(mobile);
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_register_comm")) {
            // code stays empty in username mode, so register sends an empty code for that mode.
            String account, pwd, code = "";
            if (regType == 1) {
                // 手机注册
                account = mPhone.getText().toString().replaceAll(" ", "");
                pwd = mPhonePwd.getText().toString().replaceAll(" ", "");
                code = mPhoneCode.getText().toString().replaceAll(" ", "");
                // In phone mode the number must be non-empty and pass isMobileNO.
                if (StringUtils.isEmpty(account) || !StringUtils.isMobileNO(account)) {
                    UIHelper.ToastMessage(this, "请输入正确的手机号码");
                    return;
                }
                // Only the length of the code is checked; its characters are not.
                if (code.length() != 6) {
                    UIHelper.ToastMessage(this, "请输入6位数字的验证码");
                    return;
                }
            } else {
                // 用户名注册
                account = mAccount.getText().toString().replaceAll(" ", "");
                pwd = mPwd.getText().toString().replaceAll(" ", "");
                if (!checkUsername(account, "请输入用户名！")) {
                    return;
                }
                // A username that passes the mobile check is moved into the phone form with its
                // password, and the phone tab is selected. Registration then stops so that the
                // user fetches an SMS code first.
                if (StringUtils.isMobileNO(account)) {
                    mPhone.setText(account);
                    mPhone.setSelection(account.length());
                    mPhonePwd.setText(pwd);
                    mPhonePwd.setSelection(pwd.length());
                    mBtnPhone.performClick();
                    UIHelper.ToastMessage(this, "您注册的是手机号，请获取并输入手机验证码");
                    return;
                }
            }
            // Both modes share the password check, and then the agreement box must be checked
            // before register is called.
            if (checkPassword(pwd)) {
                if (mChkUserReg.isChecked()) {
                    register(account, pwd, code);
                } else {
                    ToastUtils.showToast(this, "注册前请先同意《Demo用户协议》", Toast.LENGTH_SHORT);
                }
            }
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_agreement_licence")) {
            // Packs every field, the mode and both checkbox states into extras so that the form
            // can be rebuilt by onCreate when this activity is started again with them.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("regType", regType);
            bundle.putString("phone", mPhone.getText().toString());
            bundle.putString("phoneCode", mPhoneCode.getText().toString());
            bundle.putString("phonePwd", mPhonePwd.getText().toString());
            bundle.putString("name", mAccount.getText().toString());
            bundle.putString("pwd", mPwd.getText().toString());
            bundle.putBoolean("agree_regist", mChkUserReg.isChecked());
            bundle.putBoolean("show_pwd", mChkShowPwd.isChecked());
            bundle.putBoolean("fromLoginFirst", fromLoginFirst);
            intent.putExtras(bundle);
            intent.setClass(this, SWILicenceActivity.class);
            this.startActivity(intent);
            SwiManager.getAppManager().finishAllActivity();
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_login")) {
            Intent intent = new Intent(this, SWILoginActivity.class);
            startActivity(intent);
            SwiManager.getAppManager().finishAllActivity();
        } else if (v.getId() == ResourceUtils.getId(this, "swi_btn_back")) {
            finishBack();
        }
    }

    /**
     * <p>
     * Title: finishBack
     * </p>
     * <p>
     * Description: 离开注册，返回登录界面
     * </p>
     *
     */
    private void finishBack() {
        // Returns to the first-login screen when this screen was opened from there; otherwise it
        // goes to the normal login screen.
        if (fromLoginFirst) {
            Intent intent = new Intent(this, SWILoginFirstActivity.class);
            startActivity(intent);
            SwiManager.getAppManager().finishAllActivity();
        } else {
            Intent intent = new Intent(this, SWILoginActivity.class);
            startActivity(intent);
            SwiManager.getAppManager().finishAllActivity();
        }
    }

    /**
     * <p>
     * Title: register
     * </p>
     * <p>
     * Description: 注册账号
     * </p>
     */
    public void register(final String account, final String pwd, final String code) {
        // The progress dialog is shown before the thread starts, and the handler dismisses it
        // first for every message it receives.
        showTipsDialog("正在注册...");
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                dismissTipsDialog();
                // On success the account and password are stored through SPManager with autoLogin
                // set to true. They are also stored in the swiUserAuth preferences together with
                // the returned session id and an empty loginMarkTime. The user is saved to SQLite,
                // and then the login-success callback and LoginComplete are fired.
                if (msg.what == 1) {
                    User user = (User) msg.obj;
                    Boolean isRememberMe = true;
                    if (isRememberMe) {
                        // 账号密码保存在SharedPreferences
                        Context context = SwiPlatform.getInstance().getApplicationContext();
                        SPManager.setLoginUser(context, "userName", account);
                        SPManager.setLoginUser(context, "password", pwd);
                        SPManager.setLoginUserBoolean(context, "autoLogin", true);
                    } else {
                        SPManager.clearLoginUser(SwiPlatform.getInstance().getApplicationContext());
                    }
                    SharedPreferences mSpUserAuth = SwiPlatform.getInstance().getApplicationContext()
                            .getSharedPreferences("swiUserAuth", MODE_PRIVATE);
                    SharedPreferences.Editor ed = mSpUserAuth.edit();
                    ed.putString("userName", account);
                    ed.putString("password", pwd);
                    ed.putString("sessionId", user.getSessionId());
                    ed.putString("loginMarkTime", "");
                    // commit writes the preferences synchronously before the user record is saved
                    // to SQLite.
                    ed.commit();
                    // The form's account and password are copied onto the returned user so that
                    // the SQLite record carries the values that were entered.
                    user.setUserName(account);
                    user.setUserPwd(pwd);

                    SQLiteManager mSqLiteManager = new SQLiteManager(SWIRegisterActivity.this);
                    mSqLiteManager.updateOrInsert(user);
                    // 注册成功
                    SwiProCallbackListener.onLoginProcess(SwiErrorCode.SWI_LOGIN_SUCCESS);
                    SwiManager.getAppManager().finishAllActivity();
                    PlatformInternal.getInstance().LoginComplete();
                } else if (msg.what == 0) {
                    // For what = 0 the message object is the server's error message, which is
                    // appended to the failure text.
                    UIHelper.ToastMessage(SWIRegisterActivity.this, "注册失败," + msg.obj);
                } else if (msg.what == -1) {
                    // For what = -1 the message object is the caught exception, which shows its
                    // own toast.
                    SwiException e = (SwiException) msg.obj;
                    e.makeToast(SWIRegisterActivity.this);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // The network call runs off the UI thread. Only SwiException is caught and
                    // turned into what = -1, and success is decided by the user's validation
                    // Result.
                    final User user = PlatformInternal.getInstance().registerVerify(account, pwd, code);
                    Result res = user.getValidate();
                    if (res.OK()) {
                        msg.what = 1;
                        msg.obj = user;
                    } else {
                        msg.what = 0;
                        msg.obj = res.getErrorMessage();
                    }
                } catch (SwiException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // The outcome is posted to the handler, which was created on the UI thread, so
                // dialog and toast work happen there.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * <p>
     * Title: regPhoneSmsCode
     * </p>
     * <p>
     * Description: 获取手机短信验证码
     * </p>
     *
     * @param mobile 手机号码
     */
    private void regPhoneSmsCode(final String mobile) {
        // Same thread-and-handler pattern as register, but success here means the error code is 1
        // rather than Result.OK().
        showTipsDialog("请稍后...");
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                dismissTipsDialog();
                // On success the button is greyed and disabled, so no second countdown can start
                // while one is running. A 30-second MyRunnable is then posted to run immediately.
                if (msg.what == 1) {
                    mBtnCode.setBackgroundResource(ResourceUtils.getDrawableId(SWIRegisterActivity.this,
                            "swi_btn_gray"));
                    mBtnCode.setEnabled(false);
                    timeRunnable = new MyRunnable(30, mBtnCode);
                    timeHandler.post(timeRunnable);
                    UIHelper.ToastMessage(SWIRegisterActivity.this, "验证码发送成功，请注意查收");
                } else if (msg.what == 0) {
                    // The concatenation turns the message object into text for the toast.
                    UIHelper.ToastMessage(SWIRegisterActivity.this, msg.obj + "");
                } else if (msg.what == -1) {
                    SwiException e = (SwiException) msg.obj;
                    e.makeToast(SWIRegisterActivity.this);
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result res = PlatformInternal.getInstance().regPhoneSmsCode(mobile);
                    if (res.getErrorCode() == 1) {
                        msg.what = 1;
                        msg.obj = res.getErrorMessage();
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

    @Override
    protected void onDestroy() {
        // 停止验证码倒计时
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Countdown for the code button. Each run with time left shows the resend label with the
     * remaining seconds, decrements the count and reposts itself one second later. When the count
     * reaches zero it restores the yellow background and the original label and re-enables the
     * button. Starting from 30, the labels run from (30) down to (1) and the reset happens on the
     * 31st run, about 30 seconds after the start.
     */
    class MyRunnable implements Runnable {
        private Button mBtn;
        private int mTime;

        public MyRunnable(int time, Button button) {
            mTime = time;
            mBtn = button;
        }

        @Override
        public void run() {
            if (mTime > 0) {
                mBtn.setText(getResources().getString(ResourceUtils
                        .getStringId(SWIRegisterActivity.this, "swi_pwd_btn_code_again"))
                        + "(" + mTime + ")");
                mTime--;
                timeHandler.postDelayed(this, 1000);
            } else {
                mBtn.setBackgroundResource(ResourceUtils.getDrawableId(SWIRegisterActivity.this, "swi_l_btn_yellow"));
                mBtn.setText(getResources()
                        .getString(ResourceUtils.getStringId(SWIRegisterActivity.this, "swi_pwd_btn_code")));
                mBtn.setEnabled(true);
            }
        }
    }
}
