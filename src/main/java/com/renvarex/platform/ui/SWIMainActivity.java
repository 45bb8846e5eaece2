/*
 * Runs the platform's main screen: a ScrollLayout of pages driven by a RadioButton footer, holding
 * the account page (balance, password change, phone binding and change, recharge history), two
 * WebView pages, and a customer-service page with a question form and a paged question list. Every
 * server request runs on a new Thread that packs its outcome into a Message and sends it to a
 * Handler built on the UI thread, which updates the views. For most requests, what is 1 on
 * success, 0 when the server rejects the call, and -1 for a SwiException; the list loaders put the
 * page's item count in what instead. The account page swaps sub-panels by visibility and records
 * the current one in mCurViewName, which onKeyDown reads to step back one level. onCreate must
 * load userName and sessionId before any init method, and initPageScroll must run last, because
 * its starting click can fire a request that uses views looked up earlier.
 */
package com.renvarex.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.adapter.ListViewQuestionAdapter;
import com.renvarex.platform.adapter.ListViewRechargeAdapter;
import com.renvarex.platform.bean.Notice;
import com.renvarex.platform.bean.Question;
import com.renvarex.platform.bean.QuestionList;
import com.renvarex.platform.bean.Recharge;
import com.renvarex.platform.bean.RechargeList;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.SPManager;
import com.renvarex.platform.common.SQLiteManager;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.UIHelper;
import com.renvarex.platform.service.SWIWindowManager;
import com.renvarex.platform.widget.PullToRefreshListView;
import com.renvarex.platform.widget.SWIPhoneEditText;
import com.renvarex.platform.widget.ScrollLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the click listener only for the header back view and the network-error panel; every
 * other control gets a listener from aBtnClick, kBtnClick or an inline class.
 */
public class SWIMainActivity extends SWIAsynBaseActivity implements View.OnClickListener {

	private TextView backGame;
	
	private TextView aTvCurrentAccount, aTvHuobiBalance, aTvNetworkError, aTvBindAccount, aTvTipBindAccount;
	private LinearLayout aLayoutAccountInfo, aLayoutProgress, aLayoutNetError, aLayoutModifyPwd, aLayoutBindPhone, aLayoutCheckPrePhone, aLayoutModifyBindPhone, aLayoutRechargeHistory;
	private TableRow aTrModifyPass, aTrBindAccount, aTrRechargeRecord;
	private ImageView aDivider1;
	private Button aBtnModifyPwd, aBtnCode, aBtnBindPhone, mpBtnOldCode, mpBtnNext, mpBtnNewCode, mpBtnModify;
	private EditText aPwd, aNewPwd, aConfirmPwd, aBindPhoneCode, mpEtOldPhone, mpEtOldCode, mpEtNewPhone, mpEtNewCode;
	private SWIPhoneEditText aPhoneEdit;
	private TextView mpTvOldPhone;
	/**
	 * userName and sessionId come from the "swiUserAuth" preferences in onCreate; phoneNumber is
	 * filled by refreshPageAccount and bindPhone/modifyPhone, and an empty value means no phone is
	 * bound.
	 */
	private String userName, sessionId, phoneNumber;
	private int balance;
	
	
	private Button kBtnOnline, kBtnQuestion, kBtnContacts, kBtnCommitQuestion;
	private ScrollView kLayoutOnline;
	private LinearLayout kLayoutContacts;
	private EditText kEtUsername, kEtContacts, kEtArea, kEtRolename, kEtContent;
	private TextView kTel;
	
	private PullToRefreshListView lvQuestion;
	private ListViewQuestionAdapter lvQuestionAdapter;
	private Handler lvQuestionHandler;
	private View lvQuestion_footer;
	private TextView lvQuestion_foot_more;
	private ProgressBar lvQuestion_foot_progress;
	/**
	 * Running count of questions received from the server; the scroll loader divides it by the
	 * page size 10 to get the next page index.
	 */
	private int lvQuestionSumData;
	
	private ListView lvRecharge;
	private LinearLayout noHistoryLayout;
	private ListViewRechargeAdapter lvRechargeAdapter;
	
	private WebView webviewSite, webviewBbs;
	
	
	private RadioButton fbAccount, fbSite, fbBbs, fbKefu;
	private ScrollLayout mScrollLayout;
	private RadioButton[] mButtons;
	/**
	 * Index of the selected page and footer button, first read from the launching Intent's
	 * "curSel" extra and then kept in step by setCurPoint.
	 */
	private int mCurSel;
	private int mViewCount;
	private String mCurViewName = "main";   //main,modifyPwdView,bindPhoneView,checkPhoneView,modifyPhoneView,rechargeHistoryView
	/**
	 * Passed to ScrollLayout.setIsScroll in onResume; nothing in this class changes it after this
	 * initializer.
	 */
	private Boolean isScroll = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "swi_main"));
		
		backGame = (TextView) findViewById(ResourceUtils.getId(this, "swi_main_header_back"));
		backGame.setOnClickListener(this);
		
		// Both keys fall back to an empty string when absent, so later requests send an empty
		// session instead of failing here.
		Context mContext = SwiPlatform.getInstance().getApplicationContext();
		SharedPreferences prefs = mContext.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		userName   = prefs.getString("userName", "");
		sessionId = prefs.getString("sessionId", "");
		
		// The footer buttons must exist before onResume reads them, and the list adapters and
		// handler must exist before initPageScroll clicks the first page.
		initFootBar();
		initPageAccount();
		initPageSiteBbs();
		initPageKefu();
		initFrameListView();
		initPageScroll();
	}
	
	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name at run time, so each id is compared with an if chain
		// and not with a switch.
		int id = v.getId();
		if (id == ResourceUtils.getId(this, "swi_main_header_back")) {
			// The header back view closes every activity tracked by SwiManager, not only this one.
			SwiManager.getAppManager().finishAllActivity();
		} else if (id == ResourceUtils.getId(this, "swi_layout_net_error")) {
			// Retrying from the error panel shows the spinner again and repeats the whole account
			// request.
			aLayoutProgress.setVisibility(View.VISIBLE);
			aLayoutNetError.setVisibility(View.GONE);
			refreshPageAccount();
		}
	}
	
	
	
	/**
	 * Looks up all account-page views and wires each clickable one to a listener from aBtnClick.
	 * Each listener keeps the view it was built for, so the one factory can branch by identity.
	 */
	private void initPageAccount() {
		aLayoutProgress = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_progress"));
		aLayoutNetError = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_net_error"));
		aLayoutAccountInfo = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_account_info"));
		aLayoutModifyPwd = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_modify_pwd"));
		aLayoutBindPhone = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_bind_phone"));
		aLayoutCheckPrePhone = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_check_pre_phone"));
		aLayoutModifyBindPhone = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_modify_bind_phone"));
		aLayoutRechargeHistory = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_recharge_history"));
		aLayoutNetError.setOnClickListener(this);
		
		aTvNetworkError = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_network_error"));
		aTvCurrentAccount = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_current_account"));
		aTvHuobiBalance = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_huobi_balance"));
		aTrModifyPass = (TableRow) findViewById(ResourceUtils.getId(this, "swi_tr_modify_pass"));
		aTrModifyPass.setOnClickListener(aBtnClick(aTrModifyPass));
		aTrBindAccount = (TableRow) findViewById(ResourceUtils.getId(this, "swi_tr_bind_account"));
		aTrBindAccount.setOnClickListener(aBtnClick(aTrBindAccount));
		aTrRechargeRecord = (TableRow) findViewById(ResourceUtils.getId(this, "swi_tr_recharge_record"));
		aTrRechargeRecord.setOnClickListener(aBtnClick(aTrRechargeRecord));
		aTvBindAccount = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_bind_account"));
		aTvTipBindAccount = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_tip_bind_account"));
		aDivider1 = (ImageView) findViewById(ResourceUtils.getId(this,"swi_divider1"));
		
		// Only the name is known at this point; the balance and bound phone arrive later through
		// refreshPageAccount.
		aTvCurrentAccount.setText(userName);
		
		aPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_pwd_modify"));
		aNewPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_new_pwd_modify"));
		aConfirmPwd = (EditText) findViewById(ResourceUtils.getId(this, "swi_confirm_pwd_modify"));
		aBtnModifyPwd = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_commit_modify_pwd"));
		aBtnModifyPwd.setOnClickListener(aBtnClick(aBtnModifyPwd));
		
		aPhoneEdit = (SWIPhoneEditText) findViewById(ResourceUtils.getId(this, "swi_phone_edit"));
		aBtnCode = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_code"));
		aBindPhoneCode = (EditText) findViewById(ResourceUtils.getId(this, "swi_verify_bind_phone_edit"));
		aBtnBindPhone = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_commit_bind_phone"));
		aBtnCode.setOnClickListener(aBtnClick(aBtnCode));
		aBtnBindPhone.setOnClickListener(aBtnClick(aBtnBindPhone));
		
		mpTvOldPhone = (TextView) findViewById(ResourceUtils.getId(this, "swi_tv_pre_phone"));
		mpEtOldPhone = (EditText) findViewById(ResourceUtils.getId(this, "swi_phone_edit_modify_phone"));
		mpBtnOldCode = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_code_modify_phone"));
		mpEtOldCode = (EditText) findViewById(ResourceUtils.getId(this, "swi_verify_modify_phone_edit"));
		mpBtnNext = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_next_step_modify_phone"));
		
		mpEtNewPhone = (EditText) findViewById(ResourceUtils.getId(this, "swi_phone_edit_modify_phone_new"));
		mpBtnNewCode = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_code_modify_phone_new"));
		mpEtNewCode = (EditText) findViewById(ResourceUtils.getId(this, "swi_verify_modify_phone_edit_new"));
		mpBtnModify = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_commit_modify_phone"));
		mpBtnOldCode.setOnClickListener(aBtnClick(mpBtnOldCode));
		mpBtnNext.setOnClickListener(aBtnClick(mpBtnNext));
		mpBtnNewCode.setOnClickListener(aBtnClick(mpBtnNewCode));
		mpBtnModify.setOnClickListener(aBtnClick(mpBtnModify));
		
		noHistoryLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_recharge_no_history"));
	}
	
	private void refreshPageAccount() {
		// Built on the calling UI thread, so handleMessage runs there and can touch the views that
		// the worker thread must not touch.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every account sub-panel is collapsed first, so after a refresh only the info
				// panel or the error panel is left showing.
				aLayoutModifyPwd.setVisibility(View.GONE);
				aLayoutBindPhone.setVisibility(View.GONE);
				aLayoutCheckPrePhone.setVisibility(View.GONE);
				aLayoutModifyBindPhone.setVisibility(View.GONE);
				aLayoutRechargeHistory.setVisibility(View.GONE);
				
				if (msg.what == 1) { 
					User user = (User) msg.obj;
					
					balance = user.getBalance();
					phoneNumber = user.getPhoneNumber();
					aTvHuobiBalance.setText(String.valueOf(balance));
					
					// When the login name is itself a mobile number, the bind row and its divider
					// are hidden, because that account has no separate phone to bind.
					if (StringUtils.isMobileNO(userName)) {
						aDivider1.setVisibility(View.GONE);
						aTrBindAccount.setVisibility(View.GONE);
					} else {
						// A literal "null" from the server is treated as no phone and stored as
						// empty, because aBtnClick uses isEmpty(phoneNumber) to choose the bind
						// panel over the check panel.
						if (StringUtils.isEmpty(phoneNumber) || phoneNumber.equals("null")) {
							phoneNumber = "";
						} else {
							// With a bound phone, the row label becomes the "modify bind phone"
							// string with the number in brackets, and the bind tip is cleared.
							aTvBindAccount.setText(getString(ResourceUtils.getStringId(SWIMainActivity.this, "swi_modify_bind_phone")) + "(" + phoneNumber + ")");
							aTvTipBindAccount.setText("");
						}
					}
					aLayoutProgress.setVisibility(View.GONE);
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					
				} else if (msg.what == 0) {
					aLayoutProgress.setVisibility(View.GONE);
					aLayoutNetError.setVisibility(View.VISIBLE);
				} else if (msg.what == -1) {
					aLayoutProgress.setVisibility(View.GONE);
					aLayoutNetError.setVisibility(View.VISIBLE);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// userInfo blocks on the network, so it runs on this worker thread; its
					// validation Result decides between the success and rejection codes.
					User user = PlatformInternal.getInstance().userInfo();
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
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	private void initPageSiteBbs() {
		webviewSite = (WebView) findViewById(ResourceUtils.getId(this, "swi_web_view_site"));
		webviewBbs = (WebView) findViewById(ResourceUtils.getId(this, "swi_web_view_bbs"));
	}
	
	/**
	 * Builds the page URL by appending game and device values from the "swiUserAuth" preferences
	 * as query parameters, then loads it with a progress dialog that stays up until the page
	 * finishes. Every parameter starts with '&', so viewUrl must already contain a query string; a
	 * missing preference adds an empty value (versionCode adds 0).
	 */
	private void loadUrl(WebView webview, String viewUrl) {
		Context mContext = SwiPlatform.getInstance().getApplicationContext();
		SharedPreferences prefs = mContext.getSharedPreferences("swiUserAuth", Context.MODE_PRIVATE);
		String gameId    = prefs.getString("gameId", "");
		String channelId = prefs.getString("channelId", "");
		Integer versionCode  = prefs.getInt("versionCode", 0);
		String mImei     = prefs.getString("imei", "");
		String phonetype = prefs.getString("phonetype", "");
		String sysversion = prefs.getString("sysversion", "");
		String screen	 = prefs.getString("screen", "");
		
		String url = viewUrl+"&gameId="+gameId+"&channelId="+channelId+"&versionCode="+versionCode+"&imei="+mImei
				+"&phonetype="+phonetype+"&sysversion="+sysversion+"&screen="+screen;
		showTipsDialog("加载中...");
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading each link in the same WebView keeps navigation inside the app and builds
                // the history that onKeyDown walks back through with canGoBack.
                view.loadUrl(url);
                return true;
            }
            public void onPageFinished(WebView view, String url) {
            	super.onPageFinished(view, url);
            	// This is the only place the "loading" dialog opened by this method is dismissed.
            	dismissTipsDialog();
            }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                UIHelper.ToastMessage(SWIMainActivity.this, "Oh no! " + description);
            }
        });   
	}
	
	
	/**
	 * Sets up the customer-service page. The three tab buttons act as a segmented control in which
	 * the disabled button marks the open tab; it starts on the online question form.
	 */
	private void initPageKefu() {
		kBtnOnline = (Button) findViewById(ResourceUtils.getId(this, "k_btn_online_service"));
		kBtnQuestion = (Button) findViewById(ResourceUtils.getId(this, "k_btn_my_questions"));
		kBtnContacts = (Button) findViewById(ResourceUtils.getId(this, "k_btn_contacts"));
		kBtnOnline.setOnClickListener(kBtnClick(kBtnOnline));
		kBtnQuestion.setOnClickListener(kBtnClick(kBtnQuestion));
		kBtnContacts.setOnClickListener(kBtnClick(kBtnContacts));
		
		kLayoutOnline = (ScrollView) findViewById(ResourceUtils.getId(this, "swi_layout_kefu_online"));
		kLayoutContacts = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_layout_fefu_contacts"));
		kBtnOnline.setEnabled(false);
		kLayoutOnline.setVisibility(View.VISIBLE);
		
		kEtUsername = (EditText) findViewById(ResourceUtils.getId(this, "swi_game_username"));
		// The game username is filled from the login name and locked, so a question is always
		// filed under the current account.
		kEtUsername.setText(userName);
		kEtUsername.setEnabled(false);
		kEtContacts = (EditText) findViewById(ResourceUtils.getId(this, "swi_contacts"));
		kEtArea = (EditText) findViewById(ResourceUtils.getId(this, "swi_game_area"));
		kEtRolename = (EditText) findViewById(ResourceUtils.getId(this, "swi_game_rolename"));
		kEtContent = (EditText) findViewById(ResourceUtils.getId(this, "swi_question_content"));
		kBtnCommitQuestion = (Button) findViewById(ResourceUtils.getId(this, "swi_btn_commit_question"));
		kBtnCommitQuestion.setOnClickListener(kBtnClick(kBtnCommitQuestion));
		
		kTel = (TextView)findViewById(ResourceUtils.getId(this, "swi_kefu_tel"));
		// ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags and only adds the underline,
		// so the number looks tappable.
		kTel.setPaintFlags(kTel.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG );
		kTel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:02000000000");  
				// ACTION_CALL dials at once instead of opening the dialer, and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}
		});
	}
	
	
	
	/**
	 * Returns one listener per account control and dispatches on the captured view. Panel rows
	 * switch sub-panels and set mCurViewName; submit buttons validate input locally, then start
	 * the matching request method.
	 */
	private View.OnClickListener aBtnClick(final View accountBtn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (accountBtn == aTrModifyPass) {
					mCurViewName = "modifyPwdView";
					aLayoutAccountInfo.setVisibility(View.GONE);
					aLayoutModifyPwd.setVisibility(View.VISIBLE);
				} else if (accountBtn == aTrBindAccount) {
					aLayoutAccountInfo.setVisibility(View.GONE);
					if (StringUtils.isEmpty(phoneNumber)) {
						mCurViewName = "bindPhoneView";
						aLayoutBindPhone.setVisibility(View.VISIBLE);
					} else {
						mCurViewName = "checkPhoneView";
						mpTvOldPhone.setText(phoneNumber);
						mpEtOldPhone.setText(phoneNumber);
						aLayoutCheckPrePhone.setVisibility(View.VISIBLE);
					}
				} else if (accountBtn == aTrRechargeRecord) {
					mCurViewName = "rechargeHistoryView";
					aLayoutAccountInfo.setVisibility(View.GONE);
					
					// Page 0 is the only page requested; loadLvRechargeData shows the spinner and
					// then reveals the history panel itself.
					loadLvRechargeData(0);
					
				} else if (accountBtn == aBtnModifyPwd) {
					// Spaces are stripped from all three fields before checking, so "ab c" and
					// "abc" count as the same password.
					String aPwdVal        = aPwd.getText().toString().replaceAll(" ", "");
					String aNewPwdVal     = aNewPwd.getText().toString().replaceAll(" ", "");
					String aConfirPwdVal  = aConfirmPwd.getText().toString().replaceAll(" ", "");
					
					if (StringUtils.isEmpty(aPwdVal)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入密码");
					} else if (checkPassword(aNewPwdVal)) {
						if (!aNewPwdVal.equals(aConfirPwdVal)) {
							UIHelper.ToastMessage(SWIMainActivity.this, "新密码和确认密码不一致");
						} else {
							editPwd(userName, aPwdVal, aNewPwdVal);
						}
					}
				} else if (accountBtn == aBtnCode) {
					String mobile = aPhoneEdit.getText().toString().replaceAll(" ", "");
					if (!StringUtils.isMobileNO(mobile)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入正确的手机号码");
					} else {
						// The code button is greyed and disabled before the request is sent, and
						// MyRunnable re-enables it after a 60-second countdown, whether or not the
						// SMS request succeeds.
						aBtnCode.setBackgroundResource(ResourceUtils.getDrawableId(SWIMainActivity.this, "swi_btn_gray"));
						aBtnCode.setEnabled(false);
						
						timeRunnable = new MyRunnable(60,aBtnCode);
						timeHandler.post(timeRunnable);
			        	
						bindPhoneSmsCode(mobile);
					}
				} else if (accountBtn == aBtnBindPhone) {
					String mobile = aPhoneEdit.getText().toString().replaceAll(" ", "");
					String bindPhoneCode = aBindPhoneCode.getText().toString().replaceAll(" ", "");
					if (!StringUtils.isMobileNO(mobile)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入正确的手机号码");
					} else if (bindPhoneCode.length() != 6) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入6位数字的验证码");
					} else {
						bindPhone(mobile, bindPhoneCode);
					}
				} else if (accountBtn == mpBtnOldCode) {
					// No phone input is checked in this branch, because usedPhoneSmsCode sends the
					// code to the number already bound to the session.
					mpBtnOldCode.setBackgroundResource(ResourceUtils.getDrawableId(SWIMainActivity.this, "swi_btn_gray"));
					mpBtnOldCode.setEnabled(false);
					
					timeRunnable = new MyRunnable(60,mpBtnOldCode);
					timeHandler.post(timeRunnable);
		        	
					usedPhoneSmsCode();
				} else if (accountBtn == mpBtnNext) {
					String oldCode = mpEtOldCode.getText().toString().replaceAll(" ", "");
					// The old code is only length-checked before moving on; the server sees it
					// only when modifyPhone sends it with the new code.
					if (oldCode.length() != 6) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入6位数字的验证码");
					} else {
						aLayoutCheckPrePhone.setVisibility(View.GONE);
						aLayoutModifyBindPhone.setVisibility(View.VISIBLE);
						mCurViewName = "modifyPhoneView";
					}
				} else if (accountBtn == mpBtnNewCode) {
					String mobile = mpEtNewPhone.getText().toString().replaceAll(" ", "");
					// Sending a code to the number already bound is refused before the format
					// check, so that case gets its own message.
					if (mobile.equals(phoneNumber)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "新手机号码不能和原手机号码一样");
					} else if (!StringUtils.isMobileNO(mobile)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入正确的手机号码");
					} else {
						mpBtnNewCode.setBackgroundResource(ResourceUtils.getDrawableId(SWIMainActivity.this, "swi_btn_gray"));
						mpBtnNewCode.setEnabled(false);
						
						timeRunnable = new MyRunnable(60,mpBtnNewCode);
						timeHandler.post(timeRunnable);
			        	
						bindPhoneSmsCode(mobile);
					}
				} else if (accountBtn == mpBtnModify) {
					// The old code is read again from the check-step field, which keeps its text
					// until a change succeeds.
					String oldCode = mpEtOldCode.getText().toString().replaceAll(" ", "");
					String mobile = mpEtNewPhone.getText().toString().replaceAll(" ", "");
					String newCode = mpEtNewCode.getText().toString().replaceAll(" ", "");
					
					if (mobile.equals(phoneNumber)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "新手机号码不能和原手机号码一样");
					} else if (!StringUtils.isMobileNO(mobile)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入正确的手机号码");
					} else if (newCode.length() != 6) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入6位数字的验证码");
					} else {
						modifyPhone(mobile, oldCode, newCode);
					}
				}
			}
		};
	}
	
	/**
	 * Returns listeners for the customer-service tabs and the submit button. Tab clicks enable the
	 * other two tabs and show only the matching panel; submit checks that every field is filled
	 * before sending.
	 */
	private View.OnClickListener kBtnClick(final View kefuBtn) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (kefuBtn == kBtnOnline) {
					kBtnOnline.setEnabled(false);
					kBtnQuestion.setEnabled(true);
					kBtnContacts.setEnabled(true);
					kLayoutOnline.setVisibility(View.VISIBLE);
					lvQuestion.setVisibility(View.GONE);
					kLayoutContacts.setVisibility(View.GONE);
				}else if (kefuBtn == kBtnQuestion) {
					kBtnOnline.setEnabled(true);
					kBtnQuestion.setEnabled(false);
					kBtnContacts.setEnabled(true);
					kLayoutOnline.setVisibility(View.GONE);
					lvQuestion.setVisibility(View.VISIBLE);
					kLayoutContacts.setVisibility(View.GONE);
					// Opening the question tab always reloads page 0 with action 1, which replaces
					// the list instead of adding to it.
					loadLvQuestionData(0, lvQuestionHandler, 1);
				}else if (kefuBtn == kBtnContacts) {
					kBtnOnline.setEnabled(true);
					kBtnQuestion.setEnabled(true);
					kBtnContacts.setEnabled(false);
					kLayoutOnline.setVisibility(View.GONE);
					lvQuestion.setVisibility(View.GONE);
					kLayoutContacts.setVisibility(View.VISIBLE);
				} else if (kefuBtn == kBtnCommitQuestion) {
					String contacts	 = kEtContacts.getText().toString();
					String gamearea	 = kEtArea.getText().toString();
					String rolename	 = kEtRolename.getText().toString();
					String content	 = kEtContent.getText().toString();

					// Fields are checked in screen order, and only the first empty one is
					// reported.
					if (StringUtils.isEmpty(contacts)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入联系方式");
					} else if (StringUtils.isEmpty(gamearea)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入游戏区服");
					} else if (StringUtils.isEmpty(rolename)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入游戏角色名");
					} else if (StringUtils.isEmpty(content)) {
						UIHelper.ToastMessage(SWIMainActivity.this, "请输入问题内容");
					} else {
						addThread(contacts, gamearea, rolename, content);
					}
				} 
			}
		};
	}
	
	/**
	 * Asks the server to text a verification code to mobile; it serves both the first binding and
	 * the new number in the change flow. An errorCode of 1 is success and needs no message,
	 * because the button countdown already gives feedback.
	 */
	private void bindPhoneSmsCode(final String mobile) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this, ""+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().bindPhoneSmsCode(sessionId, mobile);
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
	
	/**
	 * Submits the number and its code, with a blocking dialog. On success phoneNumber is updated
	 * here, so the next tap on the bind row goes to the check step without a server refresh.
	 */
	private void bindPhone(final String mobile, final String bindPhoneCode) {
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				
				if (msg.what == 1) {
					UIHelper.ToastMessage(SWIMainActivity.this, "绑定手机号成功", Toast.LENGTH_LONG);
					phoneNumber = mobile;
					aTvBindAccount.setText(getString(ResourceUtils.getStringId(SWIMainActivity.this,"swi_modify_bind_phone")) + "(" + phoneNumber + ")");
					aTvTipBindAccount.setText("");
					aPhoneEdit.setText("");
					aBindPhoneCode.setText("");
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutBindPhone.setVisibility(View.GONE);
					mCurViewName = "main";
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this, ""+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().bindPhone(sessionId, mobile,bindPhoneCode);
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
	
	/**
	 * Requests a code for the phone currently bound to the session, which is the first step of
	 * changing the number; only failures are shown to the user.
	 */
	private void usedPhoneSmsCode() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this, ""+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().usedPhoneSmsCode(sessionId);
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
	
	/**
	 * Sends the new number with both the old and new codes. On success it updates phoneNumber and
	 * the row label, clears the change fields and returns to the info panel.
	 */
	private void modifyPhone(final String mobile, final String oldCode, final String newCode) {
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				
				if (msg.what == 1) {
					UIHelper.ToastMessage(SWIMainActivity.this, "修改手机号成功", Toast.LENGTH_LONG);
					phoneNumber = mobile;
					aTvBindAccount.setText(getString(ResourceUtils.getStringId(SWIMainActivity.this,"swi_modify_bind_phone")) + "(" + phoneNumber + ")");
					mpEtOldCode.setText("");
					mpEtNewPhone.setText("");
					mpEtNewCode.setText("");
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutModifyBindPhone.setVisibility(View.GONE);
					mCurViewName = "main";
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this,""+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().modifyPhone(sessionId, mobile, oldCode, newCode);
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
	
	/**
	 * Changes the password on the server. On success the new credentials go to SPManager (with
	 * autoLogin on) and to the local SQLite user table, so later automatic logins use the new
	 * password.
	 */
	private void editPwd(final String account, final String pwd, final String newPwd) {
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				
				if (msg.what == 1) {
					Context mContext = SwiPlatform.getInstance().getApplicationContext();
					SPManager.setLoginUser(mContext, "userName", account);
					SPManager.setLoginUser(mContext, "password", newPwd);
					SPManager.setLoginUserBoolean(mContext, "autoLogin", true);
					
					User user = new User();
					user.setUserName(account);
					user.setUserPwd(newPwd);
					SQLiteManager mSqLiteManager = new SQLiteManager(SWIMainActivity.this);
					mSqLiteManager.updateOrInsert(user);

					UIHelper.ToastMessage(SWIMainActivity.this, "修改成功", Toast.LENGTH_LONG);
					aPwd.setText("");
					aNewPwd.setText("");
					aConfirmPwd.setText("");
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutModifyPwd.setVisibility(View.GONE);
					mCurViewName = "main";
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this,"修改失败,"+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().editPwd(account, pwd, newPwd);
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
	
	
	/**
	 * Submits a support question. On success the form is cleared and the question tab is clicked,
	 * so the list reloads from page 0 and shows the new entry.
	 */
	private void addThread(final String contacts, final String gamearea, final String rolename, final String content) {
		showTipsDialog("正在提交...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				dismissTipsDialog();
				
				if (msg.what == 1) {
					UIHelper.ToastMessage(SWIMainActivity.this, "提交成功", Toast.LENGTH_LONG);
					kEtContacts.setText("");
					kEtArea.setText("");
					kEtRolename.setText("");
					kEtContent.setText("");
					kBtnQuestion.performClick();
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIMainActivity.this, ""+msg.obj);
				} else if (msg.what == -1) {
					SwiException e = (SwiException) msg.obj;
					e.makeToast(SWIMainActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().addThread(contacts, gamearea, rolename, content);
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
	
	
	
	
	/**
	 * Both adapters must be attached before the question handler is built and the first page is
	 * requested.
	 */
	private void initFrameListView() {
		initQuestionListView();
		initRechargeListView();
		
		initFrameListViewData();
	}
	
	private void initFrameListViewData() {
		// The page size 10 passed here must match the divisor used in the scroll listener, or
		// next-page indexes drift.
		lvQuestionHandler = this.getLvHandler(lvQuestion, lvQuestionAdapter, lvQuestion_foot_more, lvQuestion_foot_progress, 10);
		// The question list is fetched up front only while it is still empty.
		if(lvQuestionData.isEmpty()){
			loadLvQuestionData(0, lvQuestionHandler, 1);
		}
	}
	

	/**
	 * Backing list shared with lvQuestionAdapter; handleLvData changes it on the UI thread before
	 * the adapter is told to redraw.
	 */
	private List<Question> lvQuestionData = new ArrayList<Question>();
	private void initQuestionListView() {
		lvQuestionAdapter = new ListViewQuestionAdapter(this, lvQuestionData, ResourceUtils.getLayoutId(this, "swi_question_listitem"));
		
		lvQuestion_footer = getLayoutInflater().inflate(ResourceUtils.getLayoutId(this,"swi_listview_footer"), null);
		lvQuestion_foot_more = (TextView) lvQuestion_footer.findViewById(ResourceUtils.getId(this,"listview_foot_more"));
		lvQuestion_foot_progress = (ProgressBar) lvQuestion_footer.findViewById(ResourceUtils.getId(this,"listview_foot_progress"));
		
		lvQuestion = (PullToRefreshListView) findViewById(ResourceUtils.getId(this, "frame_listview_question"));
		lvQuestion.addFooterView(lvQuestion_footer);
		lvQuestion.setAdapter(lvQuestionAdapter);
		
		lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Position 0 is the pull-to-refresh header, and the footer is the load-more row;
				// neither carries a Question.
				if (position == 0 || view == lvQuestion_footer)
					return;

				Question question = null;
				// The Question is read from the tag of the title TextView, or from the row itself
				// when the row is that TextView.
				if (view instanceof TextView) {
					question = (Question) view.getTag();
				} else {
					TextView tv = (TextView) view.findViewById(ResourceUtils.getId(SWIMainActivity.this, "question_listitem_title"));
					question = (Question) tv.getTag();
				}
				if (question == null)
					return;

				UIHelper.showQuestionDetail(view.getContext(), question.getTid());
			}
		});
		
		lvQuestion.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are forwarded first so the pull-to-refresh header can keep
				// tracking its state.
				lvQuestion.onScrollStateChanged(view, scrollState);
				
				if(lvQuestionData.isEmpty()) {
					return;
				}

				boolean scrollEnd = false;
				try {
					// Reaching the end means the footer is the last visible row;
					// getPositionForView can throw when the footer is not laid out, and that case
					// counts as not at the end.
					if (view.getPositionForView(lvQuestion_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				// list state 1: more data available, 2: loading
				int lvDataState = StringUtils.toInt(lvQuestion.getTag());
				if (scrollEnd && lvDataState == 1) {
					// Tag 2 marks a load in progress, so further scroll events cannot start a
					// second request for the same page.
					lvQuestion.setTag(2);
					lvQuestion_foot_more.setText(ResourceUtils.getStringId(SWIMainActivity.this, "swi_load_ing"));
					lvQuestion_foot_progress.setVisibility(View.VISIBLE);
					// Pages are zero-based: after 20 questions this gives 20 / 10 = 2, the third
					// page. Action 3 tells handleLvData to add to the list instead of replacing
					// it.
					int pageIndex = lvQuestionSumData / 10;
					loadLvQuestionData(pageIndex, lvQuestionHandler, 3);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lvQuestion.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		
		lvQuestion.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				loadLvQuestionData(0, lvQuestionHandler, 2);
				System.out.println("setOnScrollListener|lvQuestionData.size=>"+lvQuestionData.size());
			}
		});
	}
	
	
	
	/**
	 * Builds the shared UI-thread handler for a paged list. msg.what is the number of items
	 * received (or -1), arg1 the action and arg2 the list type, and the list tag records the
	 * footer state. For example, with pageSize 10, a reply of 10 sets tag 1 ("load more") and a
	 * reply of 7 sets tag 3 ("full").
	 */
	private Handler getLvHandler(final PullToRefreshListView lv, final BaseAdapter adapter,final TextView more, final ProgressBar progress, final int pageSize) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// list state tags: 1 more, 3 full, 4 empty
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					if (msg.what < pageSize) {
						lv.setTag(3);
						adapter.notifyDataSetChanged();
						more.setText(ResourceUtils.getStringId(SWIMainActivity.this, "swi_load_full"));
					} else if (msg.what == pageSize) {
						lv.setTag(1);
						adapter.notifyDataSetChanged();
						more.setText(ResourceUtils.getStringId(SWIMainActivity.this, "swi_load_more"));
					} 
					
				} else if (msg.what == -1) {
					// After an error the tag goes back to 1, so scrolling to the end again retries
					// the same page.
					lv.setTag(1);
					more.setText(ResourceUtils.getStringId(SWIMainActivity.this, "swi_load_error"));
					((SwiException) msg.obj).makeToast(SWIMainActivity.this);
				} 
				// Checked after either outcome, so an empty result or a failed first load ends in
				// the "empty" state (tag 4), which the scroll listener also ignores.
				if (adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(ResourceUtils.getStringId(SWIMainActivity.this, "swi_load_empty"));
				}
				
				progress.setVisibility(ProgressBar.GONE);
				// action 2: pull refresh, 4: change catalog
				if (msg.arg1 == 2) {
					// The refresh header is closed with the "updated" label plus the current local
					// time, and the list jumps back to the top.
					lv.onRefreshComplete(getString(ResourceUtils.getStringId(SWIMainActivity.this, "swi_pull_to_refresh_update")) + new Date().toLocaleString());
					lv.setSelection(0);
				} else if (msg.arg1 == 4) {
					lv.onRefreshComplete();
					lv.setSelection(0);
				}
			}
		};
	}
	
	/**
	 * Merges a received page into lvQuestionData. Actions 1, 2 and 4 replace the list and reset
	 * lvQuestionSumData to the page count; action 3 adds only questions whose id is not already
	 * listed. objtype 1 is the only list type handled, so other types leave the data untouched and
	 * return null.
	 */
	private Notice handleLvData(int what, Object obj, int objtype, int actiontype) {
		Notice notice = null;
		// actions: 1 init, 2 refresh, 3 scroll, 4 change catalog; objtype 1: question list
		switch (actiontype) {
		case 1:
		case 2:
		case 4:
			int newdata = 0;
			switch (objtype) {
			case 1:
				QuestionList nlist = (QuestionList) obj;
				notice = nlist.getNotice();
				lvQuestionSumData = what;
				// On a refresh over existing data, each incoming id is compared with every listed
				// id to count the questions not already shown.
				if(actiontype == 2 && lvQuestionData.size() > 0) {
					for (Question item : nlist.getQuestionlist()) {
						boolean b = false;
						for (Question aList : lvQuestionData) {
							if (item.getId() == aList.getId()) {
								b = true;
								break;
							}
						}
						if (!b) newdata++;
					}
				}
				lvQuestionData.clear();
				lvQuestionData.addAll(nlist.getQuestionlist());
				break;
			}
			break;
		case 3:
			switch (objtype) {
			case 1:
				QuestionList list = (QuestionList) obj;
				notice = list.getNotice();
				// The sum grows by the server's page count even when duplicates are skipped, so
				// paging follows the server: 10 listed plus a page of 10 with 2 repeats gives a
				// sum of 20, 18 rows, and next index 2.
				lvQuestionSumData += what;
				if (lvQuestionData.size() > 0) {
					for (Question item : list.getQuestionlist()) {
						boolean b = false;
						for (Question aList : lvQuestionData) {
							if (item.getId() == aList.getId()) {
								b = true;
								break;
							}
						}
						if (!b)
							lvQuestionData.add(item);
					}
				} else {
					lvQuestionData.addAll(list.getQuestionlist());
				}
				break;
			}
			break;
		}
		return notice;
	}
	
	/**
	 * Fetches one page of questions on a worker thread and hands it to handler. Pull refresh (2)
	 * and scroll load (3) ask PlatformInternal to refresh; init (1) does not. msg.what carries the
	 * page's item count, the action and list type 1 go in arg1 and arg2, and a SwiException sets
	 * what to -1.
	 */
	private void loadLvQuestionData(final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				boolean isRefresh = false;
				if (action == 2 || action == 3)
					isRefresh = true;
				
				try {
					QuestionList list = PlatformInternal.getInstance().getQuestionList(pageIndex, isRefresh);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				msg.arg1 = action; //操作类型
				msg.arg2 = 1; //列表类型
				
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	
	/**
	 * Backing list for the recharge adapter; each successful load replaces all of its contents.
	 */
	private List<Recharge> lvRechargeData = new ArrayList<Recharge>();
	private void initRechargeListView() {
		lvRechargeAdapter = new ListViewRechargeAdapter(this, lvRechargeData, ResourceUtils.getLayoutId(this,"swi_recharge_listitem"));
		lvRecharge = (ListView) findViewById(ResourceUtils.getId(this, "frame_listview_recharge"));
		lvRecharge.setAdapter(lvRechargeAdapter);
	}
	
	/**
	 * Loads recharge history with no paging. The spinner replaces the panel until the reply
	 * arrives, then the list is shown when at least one record came back, and the empty-history
	 * layout is shown otherwise. A count of 50 or more also shows a toast saying only the latest
	 * 50 records for this game are displayed.
	 */
	private void loadLvRechargeData(final int pageIndex) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what >= 0) {
					RechargeList rlist = (RechargeList) msg.obj;
					List<Recharge> rechargeList = rlist.getRechargelist();
					lvRechargeData.clear();
					lvRechargeData.addAll(rechargeList);
					lvRechargeAdapter.notifyDataSetChanged();
				} else if (msg.what == -1) {
					((SwiException) msg.obj).makeToast(SWIMainActivity.this);
				}
				aLayoutProgress.setVisibility(View.GONE);
				aLayoutRechargeHistory.setVisibility(View.VISIBLE);
				
				if(msg.what > 0){
					lvRecharge.setVisibility(View.VISIBLE);
					noHistoryLayout.setVisibility(View.GONE);
				}else{
					lvRecharge.setVisibility(View.GONE);
					noHistoryLayout.setVisibility(View.VISIBLE);
				}
				if(msg.what >= 50) {
					UIHelper.ToastMessage(SWIMainActivity.this, "只显示当前游戏最新充值的50条记录！");
				}
			}
		};
		// The spinner is shown and the panel hidden on the UI thread before the request starts, so
		// stale rows are never visible while loading.
		aLayoutProgress.setVisibility(View.VISIBLE);
		aLayoutRechargeHistory.setVisibility(View.GONE);
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Recharge history always asks for fresh data.
				boolean isRefresh = true;
				try {
					RechargeList list = PlatformInternal.getInstance().getRechargeList(pageIndex, isRefresh);
					msg.what = list.getPageSize();
					msg.obj = list;
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	
	/**
	 * On the back key, first undoes in-page navigation: on the account page it closes the open
	 * sub-panel and returns to the info panel; on the web pages it goes back in WebView history.
	 * Each of these cases returns without calling super.onKeyDown. Only when none applies does the
	 * key reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (mCurSel == 0) {
				if (mCurViewName.equals("modifyPwdView")) {
					mCurViewName = "main";
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutModifyPwd.setVisibility(View.GONE);
					return ret;
				} else if (mCurViewName.equals("bindPhoneView")) {
					mCurViewName = "main";
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutBindPhone.setVisibility(View.GONE);
					return ret;
				} else if (mCurViewName.equals("checkPhoneView")) {
					mCurViewName = "main";
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutCheckPrePhone.setVisibility(View.GONE);
					return ret;
				}  else if (mCurViewName.equals("modifyPhoneView")) {
					mCurViewName = "main";
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutModifyBindPhone.setVisibility(View.GONE);
					return ret;
				} else if (mCurViewName.equals("rechargeHistoryView")) {
					mCurViewName = "main";
					aLayoutAccountInfo.setVisibility(View.VISIBLE);
					aLayoutRechargeHistory.setVisibility(View.GONE);
					// The spinner is hidden too, because a recharge load still in progress would
					// otherwise leave it on top of the info panel.
					aLayoutProgress.setVisibility(View.GONE);
					return ret;
				}
			} else if (mCurSel == 1) {
				if (webviewSite.canGoBack()){
					webviewSite.goBack();
					return ret;
				}
			} else if (mCurSel == 2) {
				if (webviewBbs.canGoBack()){
					webviewBbs.goBack();
					return ret;
				}
			}
		} 
		ret = super.onKeyDown(keyCode, event);
		return ret;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// mViewCount falls back to 4 if initPageScroll counted no pages, so setCurPoint's range
		// check still admits the four footer pages.
		if (mViewCount == 0) {
			mViewCount = 4;
		}
		// Restores the account button's checked state when page 0 is current and its button lost
		// the check, unchecking the other three.
		if (mCurSel == 0 && !fbAccount.isChecked()) {
			fbAccount.setChecked(true);
			fbSite.setChecked(false);
			fbBbs.setChecked(false);
			fbKefu.setChecked(false);
		}
		mScrollLayout.setIsScroll(isScroll);
	}
	
	@Override 
	protected void onDestroy() { 
		super.onDestroy(); 
		// 停止验证码倒计时
		timeHandler.removeCallbacksAndMessages(null);
		// Leaving this screen closes all tracked activities, then sets
		// SWIWindowManager.setAllowShowing(true).
		SwiManager.getAppManager().finishAllActivity();
		SWIWindowManager.setAllowShowing(true);
	} 
	
	
	/**
	 * Pairs each page of mScrollLayout with a footer RadioButton and wires page changes to
	 * loading. Tapping the current page's button reloads that page; changing page loads the target
	 * page and updates the checked button through setCurPoint. Page 3 (customer service) is not
	 * reloaded on either path.
	 */
	private void initPageScroll() {
		mScrollLayout = (ScrollLayout) findViewById(ResourceUtils.getId(this, "swi_main_scrolllayout"));
		LinearLayout linearLayout = (LinearLayout) findViewById(ResourceUtils.getId(this, "swi_main_footer"));
		mViewCount = mScrollLayout.getChildCount();
		mButtons = new RadioButton[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			// Only even-indexed footer children are used as buttons: with 4 pages, children 0, 2,
			// 4 and 6.
			mButtons[i] = (RadioButton) linearLayout.getChildAt(i * 2);
			mButtons[i].setTag(i);
			mButtons[i].setChecked(false);
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) (v.getTag());
					// Reloading on a tap of the current page's button is the only way to refresh a
					// page that is already shown.
					if (mCurSel == pos ) {
						switch (pos) {
							case 0:
								refreshPageAccount();
								break;
							case 1:
								loadUrl(webviewSite,"https://api.platform.example/?ctl=webview&act=site");
								break;
							case 2:
								loadUrl(webviewBbs,"https://api.platform.example/?ctl=webview&act=bbs");
								break;
						}
					}
					mScrollLayout.snapToScreen(pos);
				}
			});
		}

		mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
			public void OnViewChange(int viewIndex) {
				switch (viewIndex) {
					case 0:
						refreshPageAccount();
						break;
					case 1:
						loadUrl(webviewSite,"https://api.platform.example/?ctl=webview&act=site");
						break;
					case 2:
						loadUrl(webviewBbs,"https://api.platform.example/?ctl=webview&act=bbs");
						break;
				}
				setCurPoint(viewIndex);
			}
		});
		Bundle extras = getIntent().getExtras();
		// The launching Intent must carry extras; a missing "curSel" key reads as 0, which opens
		// the account page.
		mCurSel = extras.getInt("curSel");
		// mCurSel already equals the button's tag, so this click takes the reload branch and
		// fetches the starting page's data.
		mButtons[mCurSel].performClick();
		mScrollLayout.setDefaultScreen(mCurSel);
	}
	
	/**
	 * These references are used only by onResume to fix the checked state when the account page is
	 * current.
	 */
	private void initFootBar() {
		fbAccount = (RadioButton) findViewById(ResourceUtils.getId(this, "swi_footbar_account"));
		fbSite    = (RadioButton) findViewById(ResourceUtils.getId(this, "swi_footbar_site"));
		fbBbs     = (RadioButton) findViewById(ResourceUtils.getId(this, "swi_footbar_bbs"));
		fbKefu    = (RadioButton) findViewById(ResourceUtils.getId(this, "swi_footbar_kefu"));
	}
	
	private void setCurPoint(int index) {
		// Out-of-range and unchanged indexes are ignored: with 4 pages, index 4 or -1 changes
		// nothing.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mButtons[mCurSel].setChecked(false);
		mButtons[index].setChecked(true);
		mCurSel = index;
	}
	
	
	/**
	 * Shared by every SMS countdown; onDestroy clears it. timeRunnable holds the most recently
	 * started countdown.
	 */
	Handler timeHandler = new Handler();
	private Runnable timeRunnable;
	/**
	 * Ticks once per second: while time is left it shows the "send again" label with the seconds
	 * left and reposts itself after 1000 ms. At 0 it restores the yellow background, the original
	 * label and the enabled state. Started at 60, it shows (60) down to (1), then re-enables the
	 * button on the 61st run, about 60 seconds after the first tick.
	 */
	class MyRunnable implements Runnable {
		private int mTime;
		private Button mBtn;
		
		public MyRunnable(int time, Button mBtn) {
			mTime = time;
			this.mBtn = mBtn;
		}
		public void run() {
			if (mTime > 0) {
				mBtn.setText(getResources().getString(ResourceUtils.getStringId(SWIMainActivity.this, "swi_pwd_btn_code_again")) +"("+ (mTime) + ")");
				mTime--;
				timeHandler.postDelayed(this, 1000);
			} else {
				mBtn.setBackgroundResource(ResourceUtils.getDrawableId(SWIMainActivity.this, "swi_l_btn_yellow"));
				mBtn.setText(getResources().getString(ResourceUtils.getStringId(SWIMainActivity.this, "swi_pwd_btn_code")));
				mBtn.setEnabled(true);
			}
		}
	}
}
