/*
 * Shows a login screen that fills the account field from the local user table, or on a first visit
 * from a "list" extra, and lets the user pick or delete saved accounts from a drop-down popup. The
 * network calls run on plain threads. Each posts a Message to a Handler built on the UI thread:
 * what 1 means success, 0 a failed validation, -1 a caught SwiException. A successful login writes
 * credentials to preferences and the local table, reports success, and finishes every activity the
 * app manager tracks. lvUserData is shared by the adapter and the delete path. When auto-login
 * applies, a login runs after two seconds unless the dialog's cancel button clears isAutoLogin.
 */
package com.renvarex.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvarex.platform.SwiErrorCode;
import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.adapter.ListViewUsersAdapter;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class SWILoginActivity extends SWIAsynBaseActivity implements View.OnClickListener {
	
	//声明忘记密码按钮
	private Button mForgotPwd;

	//声明修改帐号登录密码按钮
	private Button mEditPwd;
		
	//声明登录按钮
	private Button mBtnLogin;
		
	//声明注册新程序帐号按钮
	private Button mBtnRegister;
	
	//声明输入的帐号，密码
	private EditText mAccount;
	private EditText mPwd;
	/**
	 * Its checked state decides, after a successful login, whether the name, password and
	 * autoLogin flag stay in preferences and whether the password is kept in the local user row.
	 */
	private CheckBox rememberMe;
	//声明显示登录状态的文本组件
	private TextView mLoginState;
	/**
	 * Both values are filled by executeLogin with every space removed, so " ab c " becomes "abc".
	 */
	private String mAccountVal;
	private String mPwdVal;
	/**
	 * Set only when saved credentials, the saved autoLogin flag and a true canAutoLogin extra all
	 * agree. The delayed runnable in autoLoginDialog reads it, and the cancel button clears it to
	 * stop that login.
	 */
	private Boolean isAutoLogin = false;

	private  ImageButton popButton;
	/**
	 * Drop-down holding lvUser. Its dismiss listener puts popButton back to the unfold image,
	 * whatever closed it.
	 */
	private  PopupWindow popupWindow;
	/**
	 * When the list has three or more rows, the top edge of this layout bounds the popup's height.
	 */
	private  LinearLayout mBottomLayout;
	
	private  ListView lvUser;

	/**
	 * Source of the saved accounts shown in lvUserData, and target of the writes made after a
	 * login or a deletion.
	 */
	private final SQLiteManager sqLiteManager = new SQLiteManager(this);

	/**
	 * The adapter holds this list, so it is cleared and refilled in place, never replaced.
	 */
	private List<User> lvUserData = new ArrayList<User>();
	private ListViewUsersAdapter lvUserAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_user_login"));

		//添加忘记密码按钮事件
		mForgotPwd = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_forgot_pwd"));
		mForgotPwd.setOnClickListener(this);
				
		//添加修改帐号登录密码按钮事件在按钮点击后实现页面跳转
		mEditPwd = (Button) findViewById(ResourceUtils.getId(this,"swi_btn_edit_pwd"));
		mEditPwd.setOnClickListener(this);
				
		//添加登录按钮事件，在按钮点击后实现登录功能
		mBtnLogin = (Button)findViewById(ResourceUtils.getId(this,"swi_btn_login"));
		mBtnLogin.setOnClickListener(this);
				
		//添加注册新程序帐号按钮事件
		mBtnRegister = (Button)findViewById(ResourceUtils.getId(this,"swi_btn_register"));
		mBtnRegister.setOnClickListener(this);
				
		//获取用户输入的帐号、密码。
		mAccount = (EditText)findViewById(ResourceUtils.getId(this,"swi_account_input_edit"));
		mPwd = (EditText)findViewById(ResourceUtils.getId(this,"swi_pwd_input_edit"));

		// The visible-password variation shows the password's characters instead of masking them.
		mPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		rememberMe = (CheckBox)findViewById(ResourceUtils.getId(this,"swi_user_login_checkbox"));

		//获取登录状态TextView
		mLoginState = (TextView)this.findViewById(ResourceUtils.getId(this,"swi_tv_login_state"));
		//让TextView获取焦点
		mLoginState.requestFocus();

		mBottomLayout = (LinearLayout)this.findViewById(ResourceUtils.getId(this, "swi_bottom_layout"));
		
		// Saved accounts are loaded before the branch below, which tests whether any exist.
		lvUserData.addAll(sqLiteManager.getUserList());
		//弹窗用list
		popButton = (ImageButton)this.findViewById(ResourceUtils.getId(this, "swi_account_pop_fold_unfold"));
		popButton.setOnClickListener(this);
		
		//是否已有保存的帐号
		if(lvUserData == null || lvUserData.size() == 0){
			// With no saved accounts, users may arrive as the first element of a parcelable list
			// extra named "list", and that element is cast to a List of User.
			Bundle bundleFirst = getIntent().getExtras();
			ArrayList result = new ArrayList();
			if(bundleFirst != null && bundleFirst.containsKey("list")){
				result = bundleFirst.getParcelableArrayList("list");
			}
			List<User> usersList = null;
			if(result.size()>0){
				usersList = (List<User>) result.get(0);
			}
			// A missing or empty extra leaves usersList null or empty, and the popup button is
			// then hidden.
			if(usersList == null || usersList.size() == 0) {
				//第一次登录 返回页面的的登录账号也是空
				popButton.setVisibility(View.GONE);
			} else {
				// The first passed user fills the account field with the cursor at its end. Every
				// passed user is written to the local table, so later launches take the other
				// branch.
				lvUserData.addAll(usersList);
				mAccount.setText(usersList.get(0).getUserName());
				mAccount.setSelection(usersList.get(0).getUserName().length());
				int length = usersList.size();
				for (int i=0;i<length;i++) {
					User user = usersList.get(i);
					sqLiteManager.updateOrInsert(user);
				}
			}
		} else {
			//非第一次登录
			//设置最后一次登录账号
			lastAccountLogin();
		}
		
		//弹窗
		lvUser = new ListView(this);
		// The width is set again from the account field each time the popup opens.
		popupWindow = new PopupWindow(lvUser,mAccount.getWidth(),LayoutParams.WRAP_CONTENT,true);
		lvUser.setCacheColorHint(0);
		lvUser.setDivider(new ColorDrawable(0xffcccccc));
		lvUser.setDividerHeight(1);
		lvUser.setSelector(ResourceUtils.getColorId(this, "swi_transparent"));
		popupWindow.setOutsideTouchable(true);
        Drawable drawable = this.getResources().getDrawable(ResourceUtils.getDrawableId(SWILoginActivity.this ,"swi_pop_bg"));
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			@Override
			public void onDismiss() {
				popButton.setBackgroundResource(ResourceUtils.getDrawableId(SWILoginActivity.this ,"swi_l_unfold"));
			}
		});
		// Needs lvUser to exist, because the adapter is attached to it.
		initUsersListView();
	}

	/**
	 * Binds lvUserData to lvUser and hands lvUserHandler to the adapter, so row taps come back as
	 * Messages.
	 */
	private void initUsersListView() {
		lvUserAdapter = new ListViewUsersAdapter(SWILoginActivity.this,lvUserData,ResourceUtils.getLayoutId(SWILoginActivity.this, "swi_simple_adapter_item"), lvUserHandler);
		lvUser.setAdapter(lvUserAdapter);
	}
	
	/**
	 * msg.what picks the action, arg1 carries the row position and the data bundle carries the
	 * User. A tap on the row and a tap on its name both select that user.
	 */
	private Handler lvUserHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			User user = (User)data.getSerializable(ListViewUsersAdapter.BUNDLE_KEY_LISTVIEWUSERDATA);
			switch (msg.what) {
			case ListViewUsersAdapter.CLICK_INDEX_ITEM: //点击用户
				selectUser(msg.arg1,user);
				break;
			case ListViewUsersAdapter.CLICK_INDEX_USERNAME: //item用户
				selectUser(msg.arg1,user);
				break;
			case ListViewUsersAdapter.CLICK_INDEX_DELETE: //删除用户
				deleteUser(msg.arg1,user);
				break;
			}
		};
	};
	
	/**
	 * Copies the user's name into the account field, and the password only when one is stored (not
	 * null), then closes the popup.
	 */
	private void selectUser(int position,User user){
	    mAccount.setText(user.getUserName());
		mAccount.setSelection(user.getUserName().length());
		String pwd = user.getUserPwd();
		if (pwd != null) {
			mPwd.setText(pwd);
			mPwd.setSelection(pwd.length());
		}
		popupWindow.dismiss();  
	}
	
	/**
	 * Both fields are cleared only when the deleted name equals the typed account with spaces
	 * stripped. The list is then reloaded from the table. If none remain, the popup closes and its
	 * button is hidden.
	 */
	private void deleteUser(int position,User user){
	    String userName = mAccount.getText().toString().replaceAll(" ", "");
		if (user.getUserName().equals(userName)) {
			mAccount.setText("");
			mPwd.setText("");
		}
		sqLiteManager.deleteUser(user.getUserName());
		lvUserData.clear();
		lvUserData.addAll(sqLiteManager.getUserList());
		lvUserAdapter.notifyDataSetChanged();
		if (lvUserData.size() == 0) {
			popupWindow.dismiss();  
			popButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Each branch compares the clicked id with a resource id looked up by name.
	 */
	@Override
	public void onClick(View v) {
	  int vId = v.getId();
		//点击登录按钮
		if (vId == ResourceUtils.getId(this, "swi_btn_login")) {
			executeLogin();
		}
		//点击创建新程序帐号按钮后，会实现跳转
		else if (vId == ResourceUtils.getId(this, "swi_btn_register")) {
			//用intent跳转，并实现对象传值
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Passes fromLoginFirst false, where the first-login screen passes true.
			bundle.putBoolean("fromLoginFirst", false);
			intent.putExtras(bundle);
			intent.setClass(this, SWIRegisterActivity.class);
			startActivity(intent);
			SwiManager.getAppManager().finishAllActivity();
		}
		//点击忘记帐号密码按钮后，会实现跳转
		else if (vId == ResourceUtils.getId(this, "swi_btn_forgot_pwd")) {
			checkMobile();
		}
		//修改帐号登录密码
		else if (vId == ResourceUtils.getId(this, "swi_btn_edit_pwd")) {
			Intent intent = new Intent(this, SWIEditPwdActivity.class);
			startActivity(intent);
			SwiManager.getAppManager().finishAllActivity();
		}
		//展开闭合用户列表
		else if (vId == ResourceUtils.getId(this, "swi_account_pop_fold_unfold")) {
			if (popupWindow != null) {
				 if (popupWindow.isShowing()) {  
						popupWindow.dismiss();  
						popButton.setBackgroundResource(ResourceUtils.getDrawableId(SWILoginActivity.this ,"swi_l_unfold"));
				 } else if(!popupWindow.isShowing()){  
						// The account field is measured now, when it has been laid out, rather
						// than when the popup was built.
						popupWindow.setWidth(mAccount.getWidth());
						//用户较多时，列表高度延伸到底部布局为止
						if (lvUser.getCount()<3) {
							popupWindow.setHeight(LayoutParams.WRAP_CONTENT);  
						} else {
							int[] parentLocation = new int[2];  
				            int[] selfLocation = new int[2];  
				            mBottomLayout.getLocationOnScreen(parentLocation);
				            int parentTop = parentLocation[1];  
				            mAccount.getLocationOnScreen(selfLocation);  
				            int myTop = selfLocation[1];         
				            int selfHeight = parentTop - myTop - mAccount.getHeight();  
							popupWindow.setHeight(selfHeight);  
						}
					    popupWindow.showAsDropDown(mAccount);
					    // Swaps to the fold image while the list is open.
					    popButton.setBackgroundResource(ResourceUtils.getDrawableId(SWILoginActivity.this ,"swi_l_fold"));
				}  
			}
		}
	}
	
	
	/**
	 * 执行登录
	 */
	private void executeLogin() {
		//获取帐号、密码输入框中内容
		mAccountVal = mAccount.getText().toString().replaceAll(" ", "");
		// Spaces are stripped from the password too, so " a b " is sent as "ab". If checkUsername
		// or checkPassword returns false, no login starts.
		mPwdVal = mPwd.getText().toString().replaceAll(" ", "");
		if (!checkUsername(mAccountVal, this.getResources().getString(ResourceUtils.getStringId(this, "swi_username_null")))) {
			return;
		}
		if(!checkPassword(mPwdVal)){
			return;
		}
		login(mAccountVal, mPwdVal, rememberMe.isChecked());
	}

	/**
	 * Shows the tips dialog and runs loginVerify on a new thread. loginHandler dismisses the
	 * dialog first, whatever the outcome.
	 */
	private void login(final String account, final String pwd, final boolean isRememberMe){
		showTipsDialog("正在登录...");
		final Handler loginHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				if(msg.what == 1){
					User user =  (User)msg.obj;
					// Remember-me stores the name, password and autoLogin flag that
					// lastAccountLogin reads on a later visit; otherwise clearLoginUser is called.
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
					//保存认证信息
					SharedPreferences preferences=SwiPlatform.getInstance().getApplicationContext().getSharedPreferences("swiUserAuth",MODE_PRIVATE);
				      // swiUserAuth receives the name, password and session id whatever the
				      // remember-me choice, and loginMarkTime is emptied. commit writes
				      // synchronously.
				      SharedPreferences.Editor editor=preferences.edit();//获取编辑器
				      editor.putString("userName", account);
				      editor.putString("password", pwd);
				      editor.putString("sessionId", user.getSessionId());
				      editor.putString("loginMarkTime", "");
				      editor.commit();
				      
				      user.setUserName(account);
				      // 未记住密码时，本地用户库不保存密码（并清除之前保存的）
				      user.setUserPwd(isRememberMe ? pwd : "");
				      // Updates the existing row for this name or adds one.
				      sqLiteManager.updateOrInsert(user);
				      //执行登录成功回调
					  SwiProCallbackListener.onLoginProcess(SwiErrorCode.SWI_LOGIN_SUCCESS);
					  //结束所有Activity
					  SwiManager.getAppManager().finishAllActivity();
					  // Runs after the success callback and after the tracked activities are
					  // finished.
					  PlatformInternal.getInstance().LoginComplete();
				}else if(msg.what == 0){
					UIHelper.ToastMessage(SWILoginActivity.this, "登录失败,"+msg.obj);

				}else if(msg.what == -1){
					SwiException e = (SwiException)msg.obj;
				    e.makeToast(SWILoginActivity.this);
				}
			}
		};
		
		// Sends what 1 with the User when validation is OK, 0 with the error message when it is
		// not, and -1 with the caught SwiException.
		Thread loginThread = new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				try {
				  User userRes = PlatformInternal.getInstance().loginVerify(account, pwd);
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
				
				loginHandler.sendMessage(msg);
			}
		};
		loginThread.start();

	}
	
	/**
	 * An empty account only shows a toast. Results 1 and 0 both open the find-password screen with
	 * userName, isBind and mobNum: 1 passes the returned number with isBind true, 0 passes an
	 * empty number with isBind false. Result -1 shows the exception's toast.
	 */
	private void checkMobile(){
		final String account = mAccount.getText().toString().replaceAll(" ", "");
		if(StringUtils.isEmpty(account)){
			UIHelper.ToastMessage(this, "请输入帐号");
		}else{
			showTipsDialog("正在通讯...");
			final Handler checkMobileHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					dismissTipsDialog();
					if(msg.what == 1 || msg.what == 0){
						String mobNum = "";
						Boolean isBind = false;
						if(msg.what == 1){
							mobNum = (String)msg.obj;
							isBind = true;
						}
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("userName", account);
						bundle.putBoolean("isBind", isBind);
						bundle.putString("mobNum", mobNum);
						intent.putExtras(bundle);
						intent.setClass(SWILoginActivity.this, SWIFindPwdActivity.class);
						startActivity(intent);
						SwiManager.getAppManager().finishAllActivity();
					}else if(msg.what == -1){
						SwiException e = (SwiException)msg.obj;
					     e.makeToast(SWILoginActivity.this);
					}
				}
			};
			
			Thread checkMobileThread = new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						Result res = PlatformInternal.getInstance().checkMobile(account);
						if(res.OK()){
							msg.what = 1;
							msg.obj = res.getMobNum();
						}else{
							msg.what = 0;
							msg.obj = "";
						}
					} catch (SwiException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					
					checkMobileHandler.sendMessage(msg);
				}
			};
			checkMobileThread.start();
		}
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
	
	/**
	 * 设置最后一次操作用户为登录用户
	 */
	private void lastAccountLogin(){
		// Both fields are filled only when the saved name and password are both non-empty.
		// Auto-login also needs the saved flag and a canAutoLogin extra that is true, which
		// defaults to false when missing.
		Context context = SwiPlatform.getInstance().getApplicationContext();
		String userName = SPManager.getLoginUser(context, "userName");
		String password = SPManager.getLoginUser(context, "password");
		Boolean autoLogin = SPManager.getLoginUserBoolean(context, "autoLogin");
		if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)){
			return;
		}
		mAccount.setText(userName);
		mPwd.setText(password);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && autoLogin && bundle.getBoolean("canAutoLogin", false)) {
			isAutoLogin = true;
			autoLoginDialog();
		}
	}
	
	/**
	 * Hides the keyboard and shows a non-cancelable dialog with a running loading animation. After
	 * 2000 ms it calls executeLogin unless cancel has cleared isAutoLogin; either path dismisses
	 * the dialog.
	 */
	private void autoLoginDialog() {
		hideSoftInput(this);
		final Dialog dialog = new Dialog(this, ResourceUtils.getStyleId(this, "payment_dialog_style"));
		dialog.setContentView(ResourceUtils.getLayoutId(this, "swi_user_auto_login_dialog"));
		ImageView loadingImage = (ImageView) dialog.findViewById(ResourceUtils.getId(this, "swi_auto_loading"));
		loadingImage.setImageResource(ResourceUtils.getAnimId(this, "h_loading"));
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
		animationDrawable.start();
		
		Button btnCancel = (Button) dialog.findViewById(ResourceUtils.getId(this, "swi_auto_cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				isAutoLogin = false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Read when the delay ends, so a cancel at any moment before then stops the login.
				if (isAutoLogin) {
					dialog.dismiss();
					executeLogin();
				}
			}
		};
		handler.postDelayed(runnable, 2000);
	}
	
	/**
	 * 隐藏软件盘 
	 */
	public static void hideSoftInput(Activity context) {
		// The keyboard is hidden through the focused view's window token, so with nothing focused
		// this does nothing.
		if (context.getCurrentFocus() != null) {
			InputMethodManager inputManger = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManger.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
