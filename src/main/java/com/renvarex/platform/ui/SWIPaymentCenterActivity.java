/*
 * Runs the in-game payment screen: it loads the user's coin balance, lists payment methods,
 * collects an amount or card details, creates an order on a worker thread and then hands the order
 * to the chosen channel. onCreate calls initPay, which reads the order from the Intent and wires
 * the method rows, and then starts updateBalance. A method click sets selectPaymentMode and swaps
 * the ScrollView's content for an amount page. Its Pay button goes through confirmPay into
 * createOrder, which branches on selectPaymentMode. The fields selectAmount, selectCardMZ,
 * cardNum, cardPwd and stepStatus are shared between these steps, and the back button and back key
 * both read stepStatus and mLinkUtils to step backwards.
 */
package com.renvarex.platform.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvarex.platform.SwiException;
import com.renvarex.platform.SwiManager;
import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.SwiProCallbackListener;
import com.renvarex.platform.bean.Order;
import com.renvarex.platform.bean.Result;
import com.renvarex.platform.bean.User;
import com.renvarex.platform.common.Fiap;
import com.renvarex.platform.common.LinkUtils;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.common.StringUtils;
import com.renvarex.platform.common.SwiNoProguard;
import com.renvarex.platform.common.UIHelper;
import com.renvarex.platform.service.SWIWindowManager;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.vsofo.vpaysmszf.IPayResultCallback;
import com.vsofo.vpaysmszf.SDKAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the fixed method rows and the top-bar back button; the game-card
 * rows get their own anonymous listeners in initPay.
 */
public class SWIPaymentCenterActivity extends SWIPayBaseActivity implements
		OnClickListener {
	/**
	 * Singleton that carries payment state between screens: confirmPay writes amount, cp amount
	 * and payway into it, and createOrder's handler reads amount, coin name and order id back from
	 * it.
	 */
	private PlatformInternal mPlatformInternal;
	private String cpOrderId;
	private String cpPayDesc;
	/**
	 * "0" means the player picks the amount (open mode). Any other value is a fixed product price,
	 * capped at "99999" in initPay. In open mode confirmPay overwrites it with the chosen amount.
	 */
	private String cpAmount;
	/**
	 * Ratio in effect for the current method, pushed into mPlatformInternal each time it changes.
	 * It equals cpExchageRatio except for "vpaysms", where it is halved.
	 */
	private String exchageRatio;
	/**
	 * Ratio as received from the Intent; every method click restores exchageRatio from it, so the
	 * halved SMS ratio does not carry over to another method.
	 */
	private String cpExchageRatio;
	private String cpGameBiName;

	private Button mBack;
	private FrameLayout mProgressLayout;
	private LinearLayout mProgressLoading;
	private LinearLayout mProgressNetError;
	private RelativeLayout payitemAlipay;
	private RelativeLayout payitemUnionpay;
	private RelativeLayout payitemBankcard;
	private RelativeLayout payitemCredit;
	private RelativeLayout payitemPhonecard;
	private RelativeLayout payitemGamecard;
	private RelativeLayout payitemDuanxin;
	private RelativeLayout payitemHuobi;
	private RelativeLayout payitemJUNNET;
	private RelativeLayout payitemSNDACARD;
	private RelativeLayout payitemNETEASE;
	private RelativeLayout payitemZHENGTU;
	private RelativeLayout payitemSOHU;
	private RelativeLayout payitemWANMEI;
	private RelativeLayout payitemJIUYOU;
	private RelativeLayout payitemTIANXIA;
	private RelativeLayout payitemZONGYOU;
	private RelativeLayout payitemTIANHONG;
	private RelativeLayout payitemQQCARD;
	/**
	 * Top-level method list; nextToPaymentGamecards and backToPaymentMode toggle its visibility
	 * against mPaymentModeGamecards inside the same content view.
	 */
	private LinearLayout mPaymentModeLayout;
	private LinearLayout mPaymentModeGamecards;
	/**
	 * Its single child is replaced by each amount page. The child it held before is saved in
	 * mLinkUtils so back navigation can put it back.
	 */
	private ScrollView mAllContentLayout;
	/**
	 * Hosts the web checkout for "ypDepositCard", "ypCreditCard" and "huobi". Its history is
	 * checked first on every back action.
	 */
	private WebView mWebViewYeepay;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds one earlier content view of mAllContentLayout; each amount page overwrites it, so back
	 * restores only one level.
	 */
	private LinkUtils mLinkUtils;
	private TextView mHuobiBalance;
	private TextView mPayTips;
	private TextView titleTextView;

	private String userName;
	/**
	 * True when cpAmount is nonzero (fixed product price), false when the player chooses the
	 * amount.
	 */
	private Boolean isNorm;
	/**
	 * Set to true by the page's onPayCompleted and passed as the success flag when the page later
	 * calls chargeBack.
	 */
	private Boolean needCheck = false;
	/**
	 * Cleared by onPayCompleted; after that both the top-bar back button and the back key do
	 * nothing.
	 */
	private Boolean mCanKeyBack = true;

	/**
	 * Stays 0 until updateBalance succeeds, so the "huobi" method is refused before the balance
	 * has loaded.
	 */
	int balance = 0;
	/**
	 * Amount in yuan being paid. In fixed mode initPay seeds it with the price; otherwise the
	 * amount chips, typed input or selectCardMZ set it. confirmPay rejects any value of zero or
	 * less.
	 */
	int selectAmount = 0;
	/**
	 * Set by an amount chip just before it clears the input box, so the following afterTextChanged
	 * call resets the flag instead of wiping the chip highlight.
	 */
	boolean isSelectAmount = false;
	/**
	 * Navigation state: "stepMode" (method list), "stepModeGC" (game-card sub-list),
	 * "stepAmountGC" (game-card amount page) and "stepPay" (order submitted).
	 */
	String stepStatus = "stepMode";
	/**
	 * Face value picked in the denomination spinner; the card Pay buttons copy it into
	 * selectAmount.
	 */
	int selectCardMZ = 0;

	/**
	 * Channel key. createOrder treats any value other than the named channels as a prepaid card
	 * and strips the "ypCard" prefix to form the card code.
	 */
	String selectPaymentMode;

	/**
	 * Builds the screen and then starts the balance fetch. The content ScrollView stays hidden
	 * behind the progress layout until that fetch succeeds.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(ResourceUtils.getLayoutId(this, "swi_payment_center"));

		// hide float window
		SWIWindowManager.setAllowShowing(false);

		// Shared singleton; initPay already writes the exchange ratio into it, so it must be
		// assigned first.
		mPlatformInternal = PlatformInternal.getInstance();

		mProgressLayout = (FrameLayout) findViewById(ResourceUtils.getId(this,
				"swi_frame_layout_progress"));
		mProgressLoading = (LinearLayout) findViewById(ResourceUtils.getId(
				this, "swi_layout_progress"));
		mProgressNetError = (LinearLayout) findViewById(ResourceUtils.getId(
				this, "swi_layout_net_error"));
		mAllContentLayout = (ScrollView) findViewById(ResourceUtils.getId(this,
				"swi_layout_all_content"));
		mPaymentModeLayout = (LinearLayout) findViewById(ResourceUtils.getId(
				this, "swi_layout_payment_mode"));
		mPaymentModeGamecards = (LinearLayout) findViewById(ResourceUtils
				.getId(this, "swi_layout_payment_mode_gamecards"));
		mWebViewYeepay = (WebView) findViewById(ResourceUtils.getId(this,
				"swi_web_view_yeepay"));
		// Created only once per instance; every amount page stores the previous content view in
		// it.
		if (mLinkUtils == null)
			mLinkUtils = new LinkUtils();

		// initPay must come first because it finds mHuobiBalance, which the balance handler writes
		// to.
		initPay();

		// 检查用户余额
		updateBalance();
	}

	/**
	 * Reads the order extras, classifies the order as fixed or open amount, and wires every method
	 * row. It then hides the rows and game cards that cannot cover the price.
	 */
	private void initPay() {
		cpOrderId = this.getIntent().getExtras().getString("cpOrderId");
		cpPayDesc = this.getIntent().getExtras().getString("cpPayDesc");
		cpAmount = this.getIntent().getExtras().getString("cpAmount");
		cpExchageRatio = this.getIntent().getExtras()
				.getString("cpExchageRatio");
		cpGameBiName = this.getIntent().getExtras().getString("cpGameBiName");

		// Sets the starting ratio in the shared state so the amount pages show "1元 = ratio coins"
		// before any method has been clicked.
		exchageRatio = cpExchageRatio;
		mPlatformInternal.setExchageRatio(exchageRatio);

		// An empty amount counts as "0", which puts the screen into open mode.
		if ("".equals(cpAmount))
			cpAmount = "0";

		// Example: cpAmount "6" gives isNorm true (fixed price), and "0" gives false.
		isNorm = ("0".equals(cpAmount)) ? false : true;

		mBack = (Button) findViewById(ResourceUtils.getId(this, "top_bar_back"));
		mBack.setOnClickListener(this);
		titleTextView = (TextView) findViewById(ResourceUtils.getId(this,
				"top_bar_title"));

		mPayTips = (TextView) findViewById(ResourceUtils.getId(this,
				"swi_pay_tv_tips"));

		//用户账号
		SharedPreferences sp = SwiPlatform.getInstance()
				.getApplicationContext().getSharedPreferences("swiUserAuth",
						Context.MODE_PRIVATE);
		// Account name saved under "swiUserAuth"; the empty string when none is stored. It is
		// shown here and again on every amount page.
		String uName = sp.getString("userName", "");
		TextView mCurrentAccount = (TextView) findViewById(ResourceUtils.getId(
				this, "swi_tv_current_account"));
		mCurrentAccount.setText(uName);
		mCurrentAccount.requestFocus();
		userName = uName;

		//火币余额
		mHuobiBalance = (TextView) findViewById(ResourceUtils.getId(this,
				"swi_tv_huobi_balance"));
		// Placeholder until updateBalance replaces it with the fetched balance.
		mHuobiBalance.setText("0");

		payitemAlipay = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_alipay"));
		payitemAlipay.setOnClickListener(this);
		payitemUnionpay = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_unionpay"));
		payitemUnionpay.setOnClickListener(this);
		payitemBankcard = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_bankcard"));
		payitemBankcard.setOnClickListener(this);
		payitemCredit = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_credit"));
		payitemCredit.setOnClickListener(this);
		payitemPhonecard = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_phonecard"));
		payitemPhonecard.setOnClickListener(this);
		payitemGamecard = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_gamecard"));
		payitemGamecard.setOnClickListener(this);
		payitemDuanxin = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_duanxin"));
		payitemDuanxin.setOnClickListener(this);
		payitemHuobi = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_huobi"));
		payitemHuobi.setOnClickListener(this);

		// Stays 0 in open mode, so none of the hiding thresholds below fire and every row stays
		// visible.
		int cpAmountInt = 0;
		if (isNorm) {
			// Caps large prices; for example "150000" becomes "99999" before it is converted to an
			// int.
			if (Float.parseFloat(cpAmount) > 99999) {
				cpAmount = "99999";
			}
			cpAmountInt = StringUtils.toInt(cpAmount, 0);
			// Seeds the amount with the price so paymentProduct can show the coin count and
			// confirmPay accepts it without any further choice.
			selectAmount = cpAmountInt;
			// Example: a price of 600 hides the phone-card row but keeps the game-card row; a
			// price of 1200 hides both.
			if (cpAmountInt > 500) {
				payitemPhonecard.setVisibility(View.GONE);
			}
			if (cpAmountInt > 1000) {
				payitemGamecard.setVisibility(View.GONE);
			}
			// The SMS row is only removed for fixed prices; in open mode it stays and leads to
			// paymentAmountGeneral.
			payitemDuanxin.setVisibility(View.GONE);//去除短信充值
		}

		// Each game-card row sets a mode of "ypCard" plus a code and passes that card's face
		// values. createOrder later strips the prefix, so the code sent for this row is "JUNNET".
		payitemJUNNET = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_ypCardJUNNET"));
		payitemJUNNET.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardJUNNET";
				paymentAmountGamecard(new int[] { 5, 10, 15, 30, 50, 100, 200,
						300, 500, 1000 });
			}
		});
		payitemSNDACARD = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardSNDACARD"));
		payitemSNDACARD.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardSNDACARD";
				paymentAmountGamecard(new int[] { 5, 10, 15, 25, 30, 35, 45,
						50, 100, 350, 1000 });
			}
		});
		payitemNETEASE = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardNETEASE"));
		payitemNETEASE.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardNETEASE";
				paymentAmountGamecard(new int[] { 10, 15, 20, 30, 50 });
			}
		});
		payitemZHENGTU = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardZHENGTU"));
		payitemZHENGTU.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardZHENGTU";
				paymentAmountGamecard(new int[] { 5, 10, 15, 18, 20, 25, 30,
						50, 60, 68, 100, 120, 180, 208, 250, 300, 468, 500 });
			}
		});
		payitemSOHU = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_ypCardSOHU"));
		payitemSOHU.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardSOHU";
				paymentAmountGamecard(new int[] { 5, 10, 15, 30, 40, 100 });
			}
		});
		payitemWANMEI = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_ypCardWANMEI"));
		payitemWANMEI.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardWANMEI";
				paymentAmountGamecard(new int[] { 15, 30, 50, 100 });
			}
		});
		payitemJIUYOU = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_ypCardJIUYOU"));
		payitemJIUYOU.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardJIUYOU";
				paymentAmountGamecard(new int[] { 5, 10, 30, 50 });
			}
		});
		payitemTIANXIA = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardTIANXIA"));
		payitemTIANXIA.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardTIANXIA";
				paymentAmountGamecard(new int[] { 5, 6, 10, 15, 30, 50, 100 });
			}
		});
		payitemZONGYOU = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardZONGYOU"));
		payitemZONGYOU.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardZONGYOU";
				paymentAmountGamecard(new int[] { 5, 10, 15, 30, 50, 100 });
			}
		});
		payitemTIANHONG = (RelativeLayout) findViewById(ResourceUtils.getId(
				this, "swi_payitem_ypCardTIANHONG"));
		payitemTIANHONG.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardTIANHONG";
				paymentAmountGamecard(new int[] { 5, 10, 15, 20, 30, 50, 100 });
			}
		});
		payitemQQCARD = (RelativeLayout) findViewById(ResourceUtils.getId(this,
				"swi_payitem_ypCardQQCARD"));
		payitemQQCARD.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPaymentMode = "ypCardQQCARD";
				paymentAmountGamecard(new int[] { 5, 10, 15, 20, 30, 50, 60,
						100, 200, 500, 1000 });
			}
		});
		// Each threshold equals the largest face value of the cards it hides (50 for NETEASE and
		// JIUYOU, 100 for the next five, 500 for ZHENGTU). Above it, initSpinnerDenomination would
		// keep no value at or above the price.
		if (cpAmountInt > 50) {
			payitemNETEASE.setVisibility(View.GONE);
			payitemJIUYOU.setVisibility(View.GONE);
		}
		if (cpAmountInt > 100) {
			payitemSOHU.setVisibility(View.GONE);
			payitemWANMEI.setVisibility(View.GONE);
			payitemTIANXIA.setVisibility(View.GONE);
			payitemZONGYOU.setVisibility(View.GONE);
			payitemTIANHONG.setVisibility(View.GONE);
		}
		if (cpAmountInt > 500) {
			payitemZHENGTU.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the user's balance on a worker thread and posts the outcome to a Handler. The
	 * Handler is created here on the main thread, so handleMessage can touch views.
	 */
	private void updateBalance() {
		final Handler balanceHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Success: saves the balance for the "huobi" checks and reveals the content in
				// place of the progress layout.
				if (msg.what == 1) {
					User user = (User) msg.obj;
					int mBalance = user.getBalance();
					balance = mBalance;
					mHuobiBalance.setText(String.valueOf(mBalance));

					// 显示内容
					mProgressLayout.setVisibility(View.GONE);
					mAllContentLayout.setVisibility(View.VISIBLE);
				} else if (msg.what == 0) {
					mProgressLoading.setVisibility(View.GONE);
					mProgressNetError.setVisibility(View.VISIBLE);
				} else if (msg.what == -1) {
					mProgressLoading.setVisibility(View.GONE);
					mProgressNetError.setVisibility(View.VISIBLE);
				}
			}
		};
		// The network call runs off the main thread. Only SwiException is caught, and for it and
		// for either validation result exactly one message is sent.
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					User user = PlatformInternal.getInstance().userBalance();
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
				balanceHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Resolves view ids by resource name on every click. Most methods restore the ratio, clear the
	 * tip text and open the product page (fixed price) or the general amount page (open amount).
	 */
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == ResourceUtils.getId(this, "swi_payitem_alipay")) {
			selectPaymentMode = "alipay";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			if (isNorm)
				paymentProduct();
			else
				paymentAmountGeneral();
		} else if (viewId == ResourceUtils
				.getId(this, "swi_payitem_unionpay")) {
			selectPaymentMode = "unionpay";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			if (isNorm)
				paymentProduct();
			else
				paymentAmountGeneral();
		} else if (viewId == ResourceUtils.getId(this, "swi_payitem_bankcard")) {
			selectPaymentMode = "ypDepositCard";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			if (isNorm)
				paymentProduct();
			else
				paymentAmountGeneral();
		} else if (viewId == ResourceUtils.getId(this, "swi_payitem_credit")) {
			selectPaymentMode = "ypCreditCard";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			if (isNorm)
				paymentProduct();
			else
				paymentAmountGeneral();
		} else if (viewId == ResourceUtils
				.getId(this, "swi_payitem_phonecard")) {
			// Phone cards always go to their own page whatever isNorm is. The generic mode set
			// here is replaced by the carrier mode that the page preselects.
			selectPaymentMode = "ypPhoneCard";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			paymentAmountPhonecard();
		} else if (viewId == ResourceUtils.getId(this, "swi_payitem_gamecard")) {
			// Shows the game-card sub-list inside the current content; the row handlers from
			// initPay then set the specific card mode.
			selectPaymentMode = "ypGameCard";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			nextToPaymentGamecards(view);
		} else if (viewId == ResourceUtils.getId(this, "swi_payitem_duanxin")) {
			selectPaymentMode = "vpaysms";
			// Integer halving of the ratio: "100" gives "50" and "5" gives "2". A value toInt
			// cannot parse becomes 0.
			exchageRatio = String.valueOf(StringUtils.toInt(cpExchageRatio, 0) / 2);
			mPlatformInternal.setExchageRatio(exchageRatio);
			mPayTips.setText("");

			// SMS always uses the general page, even in fixed mode, where its row is hidden.
			paymentAmountGeneral();
		} else if (viewId == ResourceUtils.getId(this, "swi_payitem_huobi")) {
			selectPaymentMode = "huobi";
			exchageRatio = cpExchageRatio;
			mPlatformInternal.setExchageRatio(exchageRatio);
			// In open mode selectAmount is still 0 here, so only a zero or negative balance
			// blocks. confirmPay repeats the check once an amount has been picked. Example:
			// balance 40 with fixed price 60 is refused here.
			if (balance <= 0 || balance < selectAmount) {
				mPayTips.setText("您的余额不足，请选择其它充值方式\n或去电脑上充值：http://pay.example");
				UIHelper.ToastMessage(this, "您的火币余额不足，请先到电脑端充值");
			} else {
				mPayTips.setText("");

				if (isNorm)
					paymentProduct();
				else
					paymentAmountGeneral();
			}
		} else if (viewId == ResourceUtils.getId(this, "top_bar_back")) {
			// Back order: web history first, then the game-card sub-list, then the saved content
			// view, and otherwise the leave dialog. This button passes true as the leave flag; the
			// back key passes false.
			if (mCanKeyBack) {
				if (mWebViewYeepay.canGoBack()) {
					mWebViewYeepay.goBack();
				} else if (stepStatus.equals("stepModeGC")) {
					// view 返回
					backToPaymentMode();
				} else if (!mLinkUtils.viewIsEmpty()) {
					// Leaving a game-card amount page returns to the sub-list, so the next back
					// uses backToPaymentMode.
					if (stepStatus.equals("stepAmountGC")) {
						stepStatus = "stepModeGC";
					}
					mAllContentLayout.removeAllViews();
					mAllContentLayout.addView(mLinkUtils.getView());
				} else
					showDialog(true);
			}
		}
	}

	/**
	 * Creates the order on a worker thread; confirmPay has already stored amount, cp amount and
	 * payway in mPlatformInternal. On success the handler starts the channel named by
	 * selectPaymentMode.
	 */
	private void createOrder() {
		showProgressDialog("正在创建订单，请稍候...", false);

		final Handler createOrderHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				// The order id is saved in the shared state before any channel starts.
				if (msg.what == 1) {
					Order order = (Order) msg.obj;
					mPlatformInternal.setOrderId(order.getOrderId());

					String orderId = order.getOrderId();
					String md5 = order.getMd5();
					// getAmount holds the string confirmPay made from selectAmount; for example 30
					// gives 30, and text toInt cannot parse gives 0.
					int amount = StringUtils.toInt(
							mPlatformInternal.getAmount(), 0);
					String gameBiName = mPlatformInternal.getcpGameBiName();
					if (selectPaymentMode.equals("alipay")) {
						Fiap fiap = new Fiap(SWIPaymentCenterActivity.this);
						fiap.android_pay(orderId, amount, gameBiName);
					} else if (selectPaymentMode.equals("unionpay")) {
						// The channel token comes from the order's co order id. When it is empty
						// the server's extra message is shown and nothing is launched.
						String tn = order.getcoOrderId();
						if (StringUtils.isEmpty(tn)) {
							UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
									"创建订单失败," + order.getMessageExt());
						} else {
							String useTestMode = "00";
							// Launches the bundled PayActivity. Its result comes back through
							// onActivityResult with a "pay_result" extra.
							UPPayAssistEx
									.startPayByJAR(SWIPaymentCenterActivity.this,
											PayActivity.class, null, null, tn,
											useTestMode);
						}
					} else if (selectPaymentMode.equals("ypDepositCard")
							|| selectPaymentMode.equals("ypCreditCard")
							|| selectPaymentMode.equals("huobi")) {
						// Deposit card, credit card and coin balance share the web checkout and
						// read device and account values from the "swiUserAuth" preferences.
						Context appContext = SwiPlatform.getInstance()
								.getApplicationContext();
						SharedPreferences sp = appContext
								.getSharedPreferences("swiUserAuth",
										Context.MODE_PRIVATE);
						String mImei = sp.getString("imei", "");
						String username = sp.getString("userName", "");
						String password = sp.getString("password", "");

						String url;
						// The coin page also receives the stored user name and password as query
						// parameters; the card pages get only the order id and IMEI.
						if (selectPaymentMode.equals("huobi")) {
							url = "http://pay.example/huobi/index.php?orderId="
									+ orderId + "&imei=" + mImei
									+ "&username=" + username + "&password="
									+ password;
						} else {
							url = "http://pay.example/yeepay/index.php?orderId="
									+ orderId + "&imei=" + mImei;
						}
						// This second progress dialog stays up until onPageFinished dismisses it.
						showProgressDialog("加载中...", false);

						WebSettings webSettings = mWebViewYeepay
								.getSettings();
						// JavaScript and the "SwiChargeJSBridge" object are set before loadUrl so
						// the page can call chargeBack and onPayCompleted.
						webSettings.setJavaScriptEnabled(true);

						ChargeJSBridge chargeJSBridge = new ChargeJSBridge();
						mWebViewYeepay.addJavascriptInterface(
								chargeJSBridge, "SwiChargeJSBridge");

						mWebViewYeepay.loadUrl(url);
						mWebViewYeepay.setWebViewClient(new WebViewClient() {
							// Keeps every link inside this WebView, which builds the history that
							// the back handling walks through with canGoBack.
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								view.loadUrl(url);
								return true;
							}

							// Runs after every page load, so the web view replaces the native
							// content from the first page on.
							public void onPageFinished(WebView view, String url) {
								super.onPageFinished(view, url);
								mAllContentLayout.setVisibility(View.GONE);
								mWebViewYeepay.setVisibility(View.VISIBLE);
								dismissProgressDialog();
							}

							// Load errors only show a toast with the WebView's description.
							public void onReceivedError(WebView view,
									int errorCode, String description,
									String failingUrl) {
								UIHelper.ToastMessage(
										SWIPaymentCenterActivity.this,
										"Oh no! " + description);
							}
						});
					} else if (selectPaymentMode.equals("vpaysms")) {
						Context appContext = SwiPlatform.getInstance()
								.getApplicationContext();
						SharedPreferences sp = appContext
								.getSharedPreferences("swiUserAuth",
										Context.MODE_PRIVATE);
						String username = sp.getString("userName", "");

						// Server callback URL for the SMS SDK, carrying the amount, the order md5,
						// the user name and the order id.
						String spurl = "http://pay.example/duanxin/app/server.php?mz="
								+ amount
								+ "&md5="
								+ md5
								+ "&uid="
								+ username
								+ "&oid="
								+ orderId;
						String wzm = "示例商户";

						SDKAPI.startPay(SWIPaymentCenterActivity.this, spurl,
								wzm, new IPayResultCallback() {
									@Override
									public void onPayResult(int code,
											String msg, String error) {
										// Codes 100, 102 and 103 open a success dialog and 101,
										// 104 and any other code a failure dialog. 100 and 103 use
										// fixed text; the rest show the SDK's message.
										if (100 == code) {
											PlatformInternal.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															true,
															"支付请求已提交，请您稍后查询到账情况。");
										} else if (101 == code) {
											PlatformInternal
													.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															false, msg);
										} else if (102 == code) {
											PlatformInternal.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															true, msg);
										} else if (103 == code) {
											PlatformInternal.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															true,
															"请到收件箱接收短信，并回复确认支付。");
										} else if (104 == code) {
											PlatformInternal.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															false, msg);
										} else {
											PlatformInternal.getInstance()
													.payFinishDialog(
															SWIPaymentCenterActivity.this,
															false, msg);
										}
									}
								});
					} else {
						// Card code from the mode: "ypCardSZX" becomes "SZX" and "ypCardQQCARD"
						// becomes "QQCARD". cardNum and cardPwd were filled by the page's Pay
						// button before confirmPay.
						String pd_FrpId = selectPaymentMode.replace("ypCard",
								"");
						payYPCard(orderId, mPlatformInternal.getcpAmount(),
								selectCardMZ, cardNum, cardPwd, pd_FrpId);
					}
				} else if (msg.what == 0) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"创建订单失败," + msg.obj);
				} else if (msg.what == -1) {
					((SwiException) msg.obj)
							.makeToast(SWIPaymentCenterActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Order order = PlatformInternal.getInstance().createOrder();
					Result res = order.getValidate();
					if (res.OK()) {
						msg.what = 1;
						msg.obj = order;
					} else {
						msg.what = 0;
						msg.obj = res.getErrorMessage();
					}
				} catch (SwiException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				createOrderHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Card number and password with all spaces removed, written by the phone-card and game-card
	 * Pay buttons and read when createOrder's handler submits the card.
	 */
	private String cardNum;
	private String cardPwd;

	/**
	 * Submits a prepaid card on a worker thread and shows the outcome in the platform's finish
	 * dialog. p3_Amt is the cp amount and pa7_cardAmt the card face value, so they can differ.
	 */
	private void payYPCard(final String p2_Order, final String p3_Amt,
			final int pa7_cardAmt, final String pa8_cardNo,
			final String pa9_cardPwd, final String pd_FrpId) {
		showProgressDialog("支付请求中...", false);
		final Handler payYPCardHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				if (msg.what == 1) {
					PlatformInternal.getInstance().payFinishDialog(
							SWIPaymentCenterActivity.this, true,
							msg.obj + "");
				} else if (msg.what == 0) {
					PlatformInternal.getInstance().payFinishDialog(
							SWIPaymentCenterActivity.this, false,
							msg.obj + "");
				} else {
					PlatformInternal.getInstance().payFinishDialog(
							SWIPaymentCenterActivity.this, false,
							"支付提交失败，请重新充值");
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Result res = PlatformInternal.getInstance().payYPCard(
							p2_Order, p3_Amt, pa7_cardAmt, pa8_cardNo,
							pa9_cardPwd, pd_FrpId);
					if (res.OK()) {
						msg.what = 1;
						// Even on success the dialog text comes from getErrorMessage, so it shows
						// whatever message the server returned.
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
				payYPCardHandler.sendMessage(msg);
			}
		}.start();
	}

	// 跳转到充值 -- 常规
	private void paymentAmountGeneral() {
		// The open-amount page: amount chips plus a free-entry box, each showing amount times
		// ratio as the coin count.
		mLayoutInflater = LayoutInflater.from(this);
		View localView = mLayoutInflater.inflate(ResourceUtils.getLayoutId(
				this, "swi_payment_amountchoose_general"), null);

		// Saves the current child before replacing it, so back restores the method list.
		mLinkUtils.setView(mAllContentLayout.getChildAt(0));
		mAllContentLayout.removeAllViews();
		mAllContentLayout.addView(localView);

		// 用户账号
		TextView mCurrentUser = (TextView) localView.findViewById(ResourceUtils.getId(
				this, "swi_tv_current_account"));
		mCurrentUser.setText(userName);

		//火币余额
		TextView localBalance = (TextView) localView.findViewById(ResourceUtils
				.getId(this, "swi_tv_huobi_balance"));
		localBalance.setText(String.valueOf(balance));

		// 兑换比例
		TextView mExchangeRatio2 = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_exchange_ratio2"));
		mExchangeRatio2.setText("(1元="
				+ PlatformInternal.getInstance().getExchageRatio()
				+ PlatformInternal.getInstance().getcpGameBiName() + ")");

		// 输入金额
		final EditText mInputNumber = (EditText) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_card_number"));
		// 兑换数量
		final TextView mExchangeNum = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_tip_jinbiamount1"));
		// 兑换名
		final TextView mExchangeName = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_tip_jinbiamount2"));
		mExchangeName.setText(PlatformInternal.getInstance().getcpGameBiName());

		// 确认充值
		final Button mBtnPay = (Button) localView.findViewById(ResourceUtils
				.getId(this, "swi_btn_pay"));

		// 选择金额
		final TextView mChooseAmount10 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_10"));
		final TextView mChooseAmount20 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_20"));
		final TextView mChooseAmount30 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_30"));
		final TextView mChooseAmount50 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_50"));
		final TextView mChooseAmount100 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_100"));
		final TextView mChooseAmount500 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_500"));
		final TextView mChooseAmount1000 = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount_1000"));
		// SMS shows only the 10, 20 and 30 chips and no input box. Other methods hide 20 and show
		// the rest plus the input box.
		if (selectPaymentMode.equals("vpaysms")) {
			mChooseAmount10.setVisibility(View.VISIBLE);
			mChooseAmount20.setVisibility(View.VISIBLE);
			mChooseAmount30.setVisibility(View.VISIBLE);
			mChooseAmount50.setVisibility(View.GONE);
			mChooseAmount100.setVisibility(View.GONE);
			mChooseAmount500.setVisibility(View.GONE);
			mChooseAmount1000.setVisibility(View.GONE);
			mInputNumber.setVisibility(View.GONE);
		} else {
			mChooseAmount10.setVisibility(View.VISIBLE);
			mChooseAmount20.setVisibility(View.GONE);
			mChooseAmount30.setVisibility(View.VISIBLE);
			mChooseAmount50.setVisibility(View.VISIBLE);
			mChooseAmount100.setVisibility(View.VISIBLE);
			mChooseAmount500.setVisibility(View.VISIBLE);
			mChooseAmount1000.setVisibility(View.VISIBLE);
			mInputNumber.setVisibility(View.VISIBLE);
		}

		// Each chip highlights itself, shows ratio × amount (ratio "10" gives 100 coins here) and
		// sets selectAmount. It sets isSelectAmount before clearing the input so the watcher keeps
		// the highlight.
		mChooseAmount10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 10;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 10;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		// Same pattern for 20 yuan; this chip is only visible in SMS mode.
		mChooseAmount20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 20;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 20;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		// Same pattern for 30 yuan, a chip shown in every mode.
		mChooseAmount30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 30;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 30;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		mChooseAmount50.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 50;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 50;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		mChooseAmount100.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 100;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 100;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		mChooseAmount500.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));

				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 500;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 500;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});
		mChooseAmount1000.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mChooseAmount10.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount20.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount30.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount50.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount100.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount500.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				mChooseAmount1000.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));

				// The widened long product keeps a large ratio from overflowing int for the 1000
				// chip.
				long amount = StringUtils.toInt(PlatformInternal
						.getInstance().getExchageRatio(), 0) * 1000;
				mExchangeNum.setText(String.valueOf(amount));
				selectAmount = 1000;
				isSelectAmount = true;
				mInputNumber.setText("");
			}
		});

		mInputNumber.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Runs on typing and on the chips' setText(""). For typing it clears every chip
			// highlight and recomputes. Example: "123" with ratio 10 gives 1230 coins and
			// selectAmount 123, while an empty box gives 0, which confirmPay rejects.
			public void afterTextChanged(Editable s) {
				if (!isSelectAmount) {
					mChooseAmount10.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount20.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount30.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount50.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount100.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount500.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));
					mChooseAmount1000.setBackgroundResource(ResourceUtils
							.getDrawableId(SWIPaymentCenterActivity.this,
									"swi_payment_amount_no_selected_bg"));

					// 限制字符
					String sc = s.toString();
					// More than five characters becomes "99999". setText re-enters this watcher
					// with the capped text, which then computes normally.
					if (sc.length() > 5) {
						sc = "99999";
						mInputNumber.setText(sc);
						mInputNumber.setSelection(sc.length());
					}

					long amount;
					if (!sc.equals("")) {
						amount = Long.parseLong(sc)
								* StringUtils.toInt(PlatformInternal
										.getInstance().getExchageRatio(), 0);
						selectAmount = StringUtils.toInt(sc, 0);
					} else {
						amount = 0;
						selectAmount = 0;
					}
					mExchangeNum.setText(String.valueOf(amount));
				} else {
					// Consumes the flag set by a chip click, so only that one programmatic clear
					// is ignored.
					isSelectAmount = false;
				}
			}
		});

		mBtnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmPay();
			}
		});

		// Preselects 10 yuan so the page opens with a valid amount in every mode.
		mChooseAmount10.performClick();
	}

	// 跳转到充值 -- 移动卡
	private void paymentAmountPhonecard() {
		// Phone-card page: a carrier row picks the mode and its face values, and the Pay button
		// checks the card fields before confirmPay.
		mLayoutInflater = LayoutInflater.from(this);
		View localView = mLayoutInflater.inflate(ResourceUtils.getLayoutId(
				this, "swi_payment_amountchoose_phonecard"), null);

		// Saves the method list so back can restore it.
		mLinkUtils.setView(mAllContentLayout.getChildAt(0));
		mAllContentLayout.removeAllViews();
		mAllContentLayout.addView(localView);

		// 用户账号
		TextView mCurrentUser = (TextView) localView.findViewById(ResourceUtils.getId(
				this, "swi_tv_current_account"));
		mCurrentUser.setText(userName);

		//火币余额
		TextView localBalance = (TextView) localView.findViewById(ResourceUtils
				.getId(this, "swi_tv_huobi_balance"));
		localBalance.setText(String.valueOf(balance));

		// 官充
		final LinearLayout ypCardSZX = (LinearLayout) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_payitem_ypCardSZX"));
		final LinearLayout ypCardUNICOM = (LinearLayout) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_payitem_ypCardUNICOM"));
		final LinearLayout ypCardTELECOM = (LinearLayout) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_payitem_ypCardTELECOM"));

		// 兑换比例
		TextView mExchangeRatio2 = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_exchange_ratio2"));
		mExchangeRatio2.setText("(1元="
				+ PlatformInternal.getInstance().getExchageRatio()
				+ PlatformInternal.getInstance().getcpGameBiName() + ")");

		// 确认充值
		final Button mBtnPay = (Button) localView.findViewById(ResourceUtils
				.getId(this, "swi_btn_pay"));

		// 选择面额
		final Spinner denomination = (Spinner) localView
				.findViewById(ResourceUtils.getId(this, "swi_denomination"));

		// 卡号
		final EditText localCardNum = (EditText) localView
				.findViewById(ResourceUtils.getId(this, "swi_card_num"));

		// 卡密
		final EditText localCardPwd = (EditText) localView
				.findViewById(ResourceUtils.getId(this, "swi_card_pwd"));

		// 0 in open mode, so the spinner then lists every face value.
		final int cpAmountInt = StringUtils.toInt(cpAmount, 0);
		// The telecom card's largest face value is 100, so above that price no value would remain.
		if (cpAmountInt > 100)
			ypCardTELECOM.setVisibility(View.GONE);

		// Each carrier row highlights itself, sets its "ypCard" mode, refills the spinner with its
		// face values and clears any card details typed for the previous carrier.
		ypCardSZX.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ypCardSZX.setBackgroundResource(ResourceUtils.getDrawableId(
						SWIPaymentCenterActivity.this,
						"swi_payment_amount_selected_bg"));
				ypCardUNICOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				ypCardTELECOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				selectPaymentMode = "ypCardSZX";
				initSpinnerDenomination(denomination, new int[] { 10, 20, 30,
						50, 100, 300, 500 }, cpAmountInt);

				// 重置卡号卡密
				localCardNum.setText("");
				localCardPwd.setText("");
			}
		});
		ypCardUNICOM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ypCardSZX.setBackgroundResource(ResourceUtils.getDrawableId(
						SWIPaymentCenterActivity.this,
						"swi_payment_amount_no_selected_bg"));
				ypCardUNICOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				ypCardTELECOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				selectPaymentMode = "ypCardUNICOM";
				initSpinnerDenomination(denomination, new int[] { 20, 30, 50,
						100, 300, 500 }, cpAmountInt);

				// 重置卡号卡密
				localCardNum.setText("");
				localCardPwd.setText("");
			}
		});
		ypCardTELECOM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ypCardSZX.setBackgroundResource(ResourceUtils.getDrawableId(
						SWIPaymentCenterActivity.this,
						"swi_payment_amount_no_selected_bg"));
				ypCardUNICOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_no_selected_bg"));
				ypCardTELECOM.setBackgroundResource(ResourceUtils
						.getDrawableId(SWIPaymentCenterActivity.this,
								"swi_payment_amount_selected_bg"));
				selectPaymentMode = "ypCardTELECOM";
				initSpinnerDenomination(denomination, new int[] { 50, 100 },
						cpAmountInt);

				// 重置卡号卡密
				localCardNum.setText("");
				localCardPwd.setText("");
			}
		});
		mBtnPay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Phone cards need at least 10 characters for the number and 8 for the password,
				// counted after spaces are removed.
				cardNum = localCardNum.getText().toString().replace(" ", "");
				cardPwd = localCardPwd.getText().toString().replace(" ", "");
				if (StringUtils.isEmpty(cardNum)) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入卡号");
				} else if (cardNum.length() < 10) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入完整长度的卡号");
				} else if (StringUtils.isEmpty(cardPwd)) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入卡密");
				} else if (cardPwd.length() < 8) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入完整长度的卡密");
				} else {
					// The paid amount becomes the card's face value, which in fixed mode can
					// exceed the price.
					selectAmount = selectCardMZ;
					confirmPay();
				}
			}
		});

		// Preselects the first carrier so the mode and spinner are set before the player acts.
		ypCardSZX.performClick();
	}

	// 跳转到充值 -- 游戏卡
	private void paymentAmountGamecard(int[] mzs) {
		// Marks the game-card amount page so back returns to the game-card sub-list rather than
		// the method list.
		stepStatus = "stepAmountGC";
		mLayoutInflater = LayoutInflater.from(this);
		View localView = mLayoutInflater.inflate(ResourceUtils.getLayoutId(
				this, "swi_payment_amountchoose_gamecard"), null);

		// The saved view is the content that holds the game-card sub-list.
		mLinkUtils.setView(mAllContentLayout.getChildAt(0));
		mAllContentLayout.removeAllViews();
		mAllContentLayout.addView(localView);

		// 用户账号
		TextView mCurrentUser = (TextView) localView.findViewById(ResourceUtils.getId(
				this, "swi_tv_current_account"));
		mCurrentUser.setText(userName);

		//火币余额
		TextView localBalance = (TextView) localView.findViewById(ResourceUtils
				.getId(this, "swi_tv_huobi_balance"));
		localBalance.setText(String.valueOf(balance));

		// 兑换比例
		TextView mExchangeRatio2 = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_exchange_ratio2"));
		mExchangeRatio2.setText("(1元="
				+ PlatformInternal.getInstance().getExchageRatio()
				+ PlatformInternal.getInstance().getcpGameBiName() + ")");

		// 确认充值
		final Button mBtnPay = (Button) localView.findViewById(ResourceUtils
				.getId(this, "swi_btn_pay"));

		// 选择面额
		final Spinner denomination = (Spinner) localView
				.findViewById(ResourceUtils.getId(this, "swi_denomination"));

		// 卡号
		final EditText localCardNum = (EditText) localView
				.findViewById(ResourceUtils.getId(this, "swi_card_num"));

		// 卡密
		final EditText localCardPwd = (EditText) localView
				.findViewById(ResourceUtils.getId(this, "swi_card_pwd"));

		int cpAmountInt = StringUtils.toInt(cpAmount, 0);
		// The row's face values are filtered by the price; in open mode cpAmount is "0", so all
		// are listed.
		initSpinnerDenomination(denomination, mzs, cpAmountInt);

		mBtnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cardNum = localCardNum.getText().toString().replace(" ", "");
				cardPwd = localCardPwd.getText().toString().replace(" ", "");
				// Game cards need at least 8 characters for the number and 6 for the password,
				// checked the same way as phone cards but with shorter minimums.
				if (StringUtils.isEmpty(cardNum)) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入卡号");
				} else if (cardNum.length() < 8) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入完整长度的卡号");
				} else if (StringUtils.isEmpty(cardPwd)) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入卡密");
				} else if (cardPwd.length() < 6) {
					UIHelper.ToastMessage(SWIPaymentCenterActivity.this,
							"请输入完整长度的卡密");
				} else {
					selectAmount = selectCardMZ;
					confirmPay();
				}
			}
		});
	}

	/**
	 * Fills the spinner with "N元" entries and keeps selectCardMZ in sync with the selection. In
	 * fixed mode only values at or above the price are kept; for example, price 25 with SZX values
	 * gives 30, 50, 100, 300, 500.
	 */
	private void initSpinnerDenomination(final Spinner denomination, int[] mzs,
			int cpAmountInt) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int mz : mzs) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mz", mz);
			map.put("mzName", mz + "元");

			if (isNorm) {
				if (mz >= cpAmountInt) {
					list.add(map);
				}
			} else {
				list.add(map);
			}
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
				ResourceUtils.getLayoutId(this, "swi_spinner_item"),
				new String[] { "mzName" },
				new int[] { ResourceUtils.getId(this, "text1") });
		simpleAdapter.setDropDownViewResource(ResourceUtils.getLayoutId(this,
				"swi_spinner_dropdown_item"));
		denomination.setAdapter(simpleAdapter);
		denomination.setPrompt("选择面值");
		// Each selection writes the chosen face value to selectCardMZ, which the Pay button copies
		// into selectAmount.
		denomination.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) denomination
						.getItemAtPosition(position);
				int mz = StringUtils.toInt(map.get("mz").toString(), 0);
				selectCardMZ = mz;
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// 默认选择第一项
		denomination.setSelection(0, true);
	}

	// 跳转到充值 -- 商品(常规)
	private void paymentProduct() {
		mLayoutInflater = LayoutInflater.from(this);
		View localView = mLayoutInflater.inflate(ResourceUtils.getLayoutId(
				this, "swi_payment_product"), null);

		// Saves the method list so back can restore it.
		mLinkUtils.setView(mAllContentLayout.getChildAt(0));
		mAllContentLayout.removeAllViews();
		mAllContentLayout.addView(localView);

		// 用户账号
		TextView mCurrentUser = (TextView) localView.findViewById(ResourceUtils.getId(
				this, "swi_tv_current_account"));
		mCurrentUser.setText(userName);

		//火币余额
		TextView localBalance = (TextView) localView.findViewById(ResourceUtils
				.getId(this, "swi_tv_huobi_balance"));
		localBalance.setText(String.valueOf(balance));

		// 商品名
		final TextView mMerchandiseName = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_product_name"));
		mMerchandiseName.setText(cpGameBiName);
		// 商品金额
		final TextView mMerchandiseMoney = (TextView) localView
				.findViewById(ResourceUtils.getId(this, "swi_pay_amount"));
		mMerchandiseMoney.setText(cpAmount);
		// 兑换比例
		TextView mExchangeRatio = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_exchange_ratio"));
		mExchangeRatio.setText("(1元="
				+ PlatformInternal.getInstance().getExchageRatio()
				+ PlatformInternal.getInstance().getcpGameBiName() + ")");
		// 兑换数量
		final TextView mExchangeNum = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_tip_jinbiamount1"));
		long amount = selectAmount
				* StringUtils.toInt(PlatformInternal.getInstance()
						.getExchageRatio(), 0);
		mExchangeNum.setText(String.valueOf(amount));
		// 兑换名
		final TextView mExchangeName = (TextView) localView
				.findViewById(ResourceUtils.getId(this,
						"swi_pay_tv_tip_jinbiamount2"));
		mExchangeName.setText(PlatformInternal.getInstance().getcpGameBiName());
		// 确认充值
		final Button mBtnPay = (Button) localView.findViewById(ResourceUtils
				.getId(this, "swi_btn_pay"));

		mBtnPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmPay();
			}
		});
	}

	// 选择游戏卡
	private void nextToPaymentGamecards(View view) {
		mPaymentModeLayout.setVisibility(View.GONE);
		mPaymentModeGamecards.setVisibility(View.VISIBLE);

		stepStatus = "stepModeGC";

		mAllContentLayout.scrollTo(0, 0);
	}

	// 返回选择充值方式
	private void backToPaymentMode() {
		mPaymentModeLayout.setVisibility(View.VISIBLE);
		mPaymentModeGamecards.setVisibility(View.GONE);

		stepStatus = "stepMode";

		mAllContentLayout.scrollTo(0, 0);
	}

	// 确认支付
	private void confirmPay() {
		if (selectAmount <= 0) {
			UIHelper.ToastMessage(this,
					ResourceUtils.getStringId(this, "swi_pay_tip_correct_amount"));
		} else {
			if (!isNorm)
				cpAmount = String.valueOf(selectAmount);
			mPlatformInternal.setcpAmount(cpAmount);
			mPlatformInternal.setAmount(String.valueOf(selectAmount));
			mPlatformInternal.setPayway(selectPaymentMode);

			// Second balance check, now with the chosen amount; the method click could only catch
			// a zero balance in open mode.
			if (selectPaymentMode.equals("huobi") && balance < selectAmount)
				UIHelper.ToastMessage(this, "您的火币余额不足，请选择其他支付方式");
			else {
				createOrder();
				stepStatus = "stepPay";
			}
		}
	}

	/**
	 * Closes the screen, then reports the result flag and the shared state's cp order id to the
	 * platform callback.
	 */
	private void finishPayActivity(boolean success) {
		finish();
		SwiProCallbackListener.onPlatformBackground(success,
				PlatformInternal.getInstance().getcpOrderId());
	}

	/**
	 * Confirms leaving the payment. Confirm closes the screen and reports finishOnConfirm as the
	 * result; cancel only dismisses.
	 */
	private void showDialog(final boolean finishOnConfirm) {
		hideSoftInput(SWIPaymentCenterActivity.this);
		String title = getString(ResourceUtils.getStringId(this, "swi_tip"));
		String message = getString(ResourceUtils.getStringId(this,
				"swi_tip_payment_abort"));
		final Dialog dialog = this.getDialog(title, message);

		((LinearLayout) dialog.findViewById(ResourceUtils.getId(this,
				"swi_layout_dialog_tip_title"))).setVisibility(View.VISIBLE);
		Button confirmButton = (Button) dialog.findViewById(ResourceUtils.getId(this,
				"swi_btn_dialog_back"));
		Button cancelButton = (Button) dialog.findViewById(ResourceUtils.getId(
				this, "swi_btn_dialog_cancel"));

		confirmButton.setText(getString(ResourceUtils.getStringId(this,
				"swi_confirm")));
		if (cancelButton.getVisibility() == View.GONE)
			cancelButton.setVisibility(View.VISIBLE);
		cancelButton.setBackgroundResource(ResourceUtils.getDrawableId(this,
				"swi_btn_gray_selector"));
		cancelButton.setTextColor(getResources().getColor(ResourceUtils.getColorId(this,
				"swi_color_333333")));

		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
				finishPayActivity(finishOnConfirm);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	// 隐藏软键盘
	public static void hideSoftInput(Activity activity) {
		if (activity.getCurrentFocus() != null)
			((InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Back key with the same order as the top-bar back button, except that the leave dialog
	 * reports false. Keys other than back are returned as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!mCanKeyBack) {
				return false;
			} else if (mWebViewYeepay.canGoBack()) {
				// 判断可以返回前一个页面 -- web
				mWebViewYeepay.goBack();
				return true;
			} else if (stepStatus.equals("stepModeGC")) {
				// view 返回
				backToPaymentMode();
				return false;
			} else if (!mLinkUtils.viewIsEmpty()) {
				if (stepStatus.equals("stepAmountGC")) {
					stepStatus = "stepModeGC";
				}
				mAllContentLayout.removeAllViews();
				mAllContentLayout.addView(mLinkUtils.getView());
				return false;
			} else {
				showDialog(false);
			}
		}
		return true;
	}

	/**
	 * Restores the application context if the platform singleton has none, because balance, order
	 * and preference code read it through SwiPlatform.
	 */
	protected void onResume() {
		super.onResume();
		if (SwiPlatform.getInstance().getApplicationContext() == null) {
			SwiPlatform.getInstance().setApplicationContext(
					getApplicationContext());
		}
	}

	/**
	 * Dismisses the inherited dialog, removes this activity from SwiManager's list and allows the
	 * floating window again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		SwiManager.getAppManager().finishActivity(this);

		// show float window
		SWIWindowManager.setAllowShowing(true);
	}

	/**
	 * Handles the "pay_result" string returned by the PayActivity launch. Both "fail" and "cancel"
	 * show the failure text, and any other value shows nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			PlatformInternal.getInstance()
					.payFinishDialog(
							this,
							true,
							getString(ResourceUtils.getStringId(this,
									"swi_pay_recharge_success")));
		} else if (str.equalsIgnoreCase("fail")) {
			PlatformInternal.getInstance()
					.payFinishDialog(
							this,
							false,
							getString(ResourceUtils.getStringId(this,
									"swi_pay_recharge_failure")));
		} else if (str.equalsIgnoreCase("cancel")) {
			PlatformInternal.getInstance()
					.payFinishDialog(
							this,
							false,
							getString(ResourceUtils.getStringId(this,
									"swi_pay_recharge_failure")));
		}
	}

	class ChargeJSBridge implements SwiNoProguard {

		/**
		 * Lets the page close the screen, reporting success only if onPayCompleted ran first.
		 */
		@JavascriptInterface
		public void chargeBack() {
			finishPayActivity(needCheck);
		}

		/**
		 * Records that payment finished and locks both back paths, so the player can leave only
		 * through chargeBack.
		 */
		@JavascriptInterface
		public void onPayCompleted() {
			needCheck = true;
			mCanKeyBack = false;
		}

	}
}
