/*
 * Tests the payment centre opened by the game's pay call across phone and game cards, the huobi
 * balance, web cashiers for bank and credit cards, Alipay, UnionPay and SMS payment. The centre
 * helper logs in a fresh payer, sets the server balance, enters the server, calls pay and waits
 * for the content. Orders are read back as the newest recharge record, and the game's order check
 * is detected through a log line tagged test. Payment clients and card acceptance are switched per
 * test, and the After method resets each to its failing or cancelled answer so state does not
 * carry over between tests.
 */
package com.renvarex.platform.ui;

import static com.renvarex.platform.ui.Screens.tap;
import static com.renvarex.platform.ui.Screens.text;
import static com.renvarex.platform.ui.Screens.toast;
import static com.renvarex.platform.ui.Screens.type;
import static com.renvarex.platform.ui.Screens.v;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.client.AlipayClient;
import com.renvarex.platform.bean.Recharge;
import com.renvarex.platform.common.PlatformInternal;
import com.renvarex.platform.common.ResourceUtils;
import com.teltenor.game.TestHost;
import com.teltenor.game.sdk.SdkRoot;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.vsofo.vpaysmszf.SDKAPI;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** The payment centre, from the game's pay call. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCentreTest {

	/**
	 * Set by centre and used where the expected cashier URL contains the payer's name.
	 */
	private String name;

	@After
	public void defaults() {
		TestHost.server.acceptCards(false);
		AlipayClient.setAnswer(AlipayClient.CANCELLED);
		UPPayAssistEx.setPayResult("fail");
		SDKAPI.setResult(101, "支付失败");
	}

	@Test
	public void phoneCardChecksTheCardPaysTheChosenDenominationAndReturnsToTheGame() throws Exception {
		SWIPaymentCenterActivity c = centre(10, 7);
		assertEquals(name, text(c, "swi_tv_current_account"));
		assertEquals("7", text(c, "swi_tv_huobi_balance"));

		tap(c, "swi_payitem_phonecard");
		Spinner denomination = v(c, "swi_denomination");
		// Selecting the second denomination and idling lets the selection take effect before
		// paying; the order then records 20.
		denomination.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Checks run in order: empty number, short number, empty password, short password. For
		// this card, the ten digits of "1234 567890" pass where nine did not, and eight password
		// characters pass where seven did not.
		tap(c, "swi_btn_pay");
		toast("请输入卡号");
		type(c, "swi_card_num", "123456789");
		tap(c, "swi_btn_pay");
		toast("请输入完整长度的卡号");
		type(c, "swi_card_num", "1234 567890");
		tap(c, "swi_btn_pay");
		toast("请输入卡密");
		type(c, "swi_card_pwd", "1234567");
		tap(c, "swi_btn_pay");
		toast("请输入完整长度的卡密");
		type(c, "swi_card_pwd", "12345678");
		tap(c, "swi_btn_pay");

		Dialog d = finishDialog("充值卡支付失败，卡号或密码无效");
		Recharge order = lastOrder();
		assertEquals("20", order.getMoney());
		assertEquals("ypCardSZX", order.getPayWay());
		// With card acceptance off by default, the order is stored with status 2.
		assertEquals(2, order.getStatus());
		tapIn(d, "swi_btn_dialog_finish_back");
		assertTrue(c.isFinishing());
		assertTrue(gameChecked());
	}

	@Test
	public void gameCardsListTheirDenominationsAndPayWhenTheCardIsAccepted() throws Exception {
		TestHost.server.acceptCards(true);
		SWIPaymentCenterActivity c = centre(10, 0);
		tap(c, "swi_payitem_gamecard");
		// Choosing game cards hides the pay-mode list. The JUNNET item then offers nine
		// denominations, starting at 10元.
		assertEquals(View.GONE, v(c, "swi_layout_payment_mode").getVisibility());
		tap(c, "swi_payitem_ypCardJUNNET");
		Spinner denomination = v(c, "swi_denomination");
		assertEquals("10元", ((Map<?, ?>) denomination.getItemAtPosition(0)).get("mzName"));
		assertEquals(9, denomination.getCount());
		type(c, "swi_card_num", "12345678");
		type(c, "swi_card_pwd", "12345");
		// This card accepts a six-character password where the phone card needed eight.
		tap(c, "swi_btn_pay");
		toast("请输入完整长度的卡密");
		type(c, "swi_card_pwd", "123456");
		tap(c, "swi_btn_pay");
		finishDialog("充值卡支付成功");
		// When the server accepts cards, the order status is 1.
		assertEquals(1, lastOrder().getStatus());
		assertEquals("ypCardJUNNET", lastOrder().getPayWay());
	}

	@Test
	public void huobiNeedsEnoughBalanceThenOpensItsCashier() throws Exception {
		// Paying 10 with a balance of 5 shows the insufficient-balance tip and toast as soon as
		// huobi is chosen.
		SWIPaymentCenterActivity c = centre(10, 5);
		tap(c, "swi_payitem_huobi");
		assertTrue(text(c, "swi_pay_tv_tips").startsWith("您的余额不足"));
		toast("您的火币余额不足，请先到电脑端充值");

		SWIPaymentCenterActivity c2 = centre(0, 5);
		tap(c2, "swi_payitem_huobi");
		// With mount 0 the untyped amount is refused against a balance of 5. Typing 5 lets the
		// cashier open.
		tap(c2, "swi_btn_pay");
		toast("您的火币余额不足，请选择其他支付方式");
		type(c2, "swi_pay_tv_card_number", "5");
		tap(c2, "swi_btn_pay");
		String url = cashierUrl(c2);
		assertTrue(url, url.startsWith("http://pay.example/huobi/index.php?orderId="
				+ lastOrder().getOrderId()));
		// The cashier URL ends with the payer's name and the password given to loginAs.
		assertTrue(url, url.endsWith("&username=" + name + "&password=pw1234"));
	}

	@Test
	public void cardCashiersCloseTheCentreThroughTheJsBridge() throws Exception {
		// Bank and credit cards share one flow. Each pair is the pay item to tap and the pay way
		// the order must record.
		String[][] items = { { "swi_payitem_bankcard", "ypDepositCard" },
				{ "swi_payitem_credit", "ypCreditCard" } };
		for (String[] item : items) {
			SWIPaymentCenterActivity c = centre(10, 0);
			tap(c, item[0]);
			// With mount 10 the product is 元宝 and the amount is 100, ten coins per yuan.
			assertEquals("元宝", text(c, "swi_product_name"));
			assertEquals("100", text(c, "swi_pay_tv_tip_jinbiamount1"));
			tap(c, "swi_btn_pay");
			assertTrue(cashierUrl(c).startsWith("http://pay.example/yeepay/index.php?orderId="
					+ lastOrder().getOrderId()));
			assertEquals(item[1], lastOrder().getPayWay());

			WebView web = v(c, "swi_web_view_yeepay");
			// The object registered on the WebView as SwiChargeJSBridge is called directly, as
			// page script would call it.
			SWIPaymentCenterActivity.ChargeJSBridge bridge = (SWIPaymentCenterActivity.ChargeJSBridge)
					shadowOf(web).getJavascriptInterface("SwiChargeJSBridge");
			bridge.onPayCompleted();
			// After onPayCompleted the back key alone leaves the centre open. chargeBack closes it
			// and triggers the game's order check.
			back(c);
			assertFalse(c.isFinishing());
			bridge.chargeBack();
			assertTrue(c.isFinishing());
			assertTrue(gameChecked());
		}
	}

	@Test
	public void alipayAnswersUnpaidUnlessTheClientSaysPaid() throws Exception {
		SWIPaymentCenterActivity c = centre(10, 0);
		tap(c, "swi_payitem_alipay");
		tap(c, "swi_btn_pay");
		finishDialog("充值失败").dismiss();
		// The printed Alipay request carries the order id, a total fee of 10 and the subject 元宝.
		assertTrue(TestHost.printed().contains("AlipayClient.pay out_trade_no="
				+ lastOrder().getOrderId() + "&total_fee=10&subject=元宝"));
		// Switching the answer to PAID turns the next attempt into the success dialog.
		AlipayClient.setAnswer(AlipayClient.PAID);
		tap(c, "swi_btn_pay");
		finishDialog("充值成功");
	}

	@Test
	public void unionPayAnswersUnpaidUnlessItSaysSuccess() throws Exception {
		SWIPaymentCenterActivity c = centre(10, 0);
		tap(c, "swi_payitem_unionpay");
		unionPay(c);
		finishDialog("充值失败").dismiss();
		UPPayAssistEx.setPayResult("success");
		unionPay(c);
		finishDialog("充值成功");
	}

	@Test
	public void smsPayOffersSmallAmountsAtHalfTheRatioAndAnswersUnpaidByDefault() throws Exception {
		SWIPaymentCenterActivity c = centre(0, 0);
		tap(c, "swi_payitem_duanxin");
		// SMS pay hides the 50 button and the free amount field. At mount 0 it shows 50 coins,
		// half of the 100 that Alipay shows for the same default.
		assertEquals(View.GONE, v(c, "swi_pay_amount_50").getVisibility());
		assertEquals(View.GONE, v(c, "swi_pay_tv_card_number").getVisibility());
		assertEquals("50", text(c, "swi_pay_tv_tip_jinbiamount1"));
		tap(c, "swi_btn_pay");
		finishDialog("支付失败").dismiss();
		assertEquals("vpaysms", lastOrder().getPayWay());
		// Result code 100 makes the SDK report a submitted request rather than a failure.
		SDKAPI.setResult(100, "");
		tap(c, "swi_btn_pay");
		finishDialog("支付请求已提交，请您稍后查询到账情况。");
	}

	@Test
	public void backStepsOutOfPagesThenAsksBeforeAbortingToTheGame() throws Exception {
		SWIPaymentCenterActivity c = centre(10, 0);
		tap(c, "swi_payitem_gamecard");
		// top_bar_back and the back key each step back one page, from a card page to the method
		// list.
		tap(c, "top_bar_back");
		assertEquals(View.VISIBLE, v(c, "swi_layout_payment_mode").getVisibility());
		tap(c, "swi_payitem_phonecard");
		back(c);
		assertEquals(View.VISIBLE, v(c, "swi_payitem_phonecard").getVisibility());

		back(c);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(c.getString(ResourceUtils.getStringId(c, "swi_tip_payment_abort")),
				dialogText(d, "swi_tv_dialog_tip_info"));
		Button cancel = d.findViewById(ResourceUtils.getId(c, "swi_btn_dialog_cancel"));
		// The cancel button of the abort dialog is drawn in opaque 0xff333333.
		assertEquals(0xff333333, cancel.getCurrentTextColor());
		// Cancel keeps the centre open. A second back followed by the dialog's back button closes
		// it, and the game's order check still runs.
		tapIn(d, "swi_btn_dialog_cancel");
		assertFalse(c.isFinishing());
		back(c);
		tapIn(ShadowDialog.getLatestDialog(), "swi_btn_dialog_back");
		assertTrue(c.isFinishing());
		assertTrue(gameChecked());
	}

	@Test
	public void withoutAPriceTheAmountPageComputesCoinsFromTheRatio() throws Exception {
		SWIPaymentCenterActivity c = centre(0, 0);
		tap(c, "swi_payitem_alipay");
		// At ten coins per yuan the amount follows the typed value: 25 gives 250, and the 50
		// button gives 500 and clears the field. 123456 shows 999990 rather than 1234560.
		assertEquals("(1元=10元宝)", text(c, "swi_pay_tv_exchange_ratio2"));
		assertEquals("100", text(c, "swi_pay_tv_tip_jinbiamount1"));
		type(c, "swi_pay_tv_card_number", "25");
		assertEquals("250", text(c, "swi_pay_tv_tip_jinbiamount1"));
		tap(c, "swi_pay_amount_50");
		assertEquals("500", text(c, "swi_pay_tv_tip_jinbiamount1"));
		assertEquals("", text(c, "swi_pay_tv_card_number"));
		type(c, "swi_pay_tv_card_number", "123456");
		assertEquals("999990", text(c, "swi_pay_tv_tip_jinbiamount1"));
		type(c, "swi_pay_tv_card_number", "");
		tap(c, "swi_btn_pay");
		// Paying with an empty amount is refused with the correct-amount tip.
		toast(c.getString(ResourceUtils.getStringId(c, "swi_pay_tip_correct_amount")));
	}

	@Test
	public void aProgressDialogShownAgainOrDismissedBeforeItShowsDoesNotStay() throws Exception {
		SWIPaymentCenterActivity c = centre(10, 0);
		// A second show before the first has appeared, followed by a dismiss, must leave no dialog
		// showing, including the first.
		c.showProgressDialog("正在创建订单，请稍候...", false);
		shadowOf(Looper.getMainLooper()).idle();
		c.showProgressDialog("加载中...", false);
		c.dismissProgressDialog();
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	/** The game logs in, enters the server and pays mount; the centre shows its content. */
	private SWIPaymentCenterActivity centre(int mount, int balance) throws Exception {
		TestHost.startGame();
		name = Screens.unique("payer");
		TestHost.loginAs(name, "pw1234");
		TestHost.server.creditBalance(name, balance);
		// The game enters the server with uiType 201 before pay. The centre is returned only once
		// its content layout is visible.
		SdkRoot.getGameSdk().enterUI("{\"uiType\":201,\"serverId\":\"1\"}");
		SdkRoot.getGameSdk().pay("{\"tradeNo\":\"T1\",\"mount\":" + mount + "}");
		SWIPaymentCenterActivity c = Screens.next(SWIPaymentCenterActivity.class);
		TestHost.idleUntil(() -> v(c, "swi_layout_all_content").getVisibility() == View.VISIBLE);
		return c;
	}

	private static void back(SWIPaymentCenterActivity c) {
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Dialog finishDialog(String info) throws Exception {
		// Waits for the newest dialog to be showing with the expected message, so earlier dialogs
		// and pending server replies don't fail the check early.
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& info.equals(dialogText(ShadowDialog.getLatestDialog(), "swi_tv_finish_dialog_info")));
		return ShadowDialog.getLatestDialog();
	}

	private static String cashierUrl(SWIPaymentCenterActivity c) throws Exception {
		ShadowWebView web = shadowOf((WebView) v(c, "swi_web_view_yeepay"));
		TestHost.idleUntil(() -> web.getLastLoadedUrl() != null);
		return web.getLastLoadedUrl();
	}

	/** The UnionPay stand-in's screen answers the order the centre started it with. */
	private static void unionPay(SWIPaymentCenterActivity c) throws Exception {
		tap(c, "swi_btn_pay");
		// Waits for the centre to start PayActivity for a result and checks that the transaction
		// number is UP plus the order id. It then builds that activity and delivers its result
		// code and intent back to the centre.
		TestHost.idleUntil(() -> shadowOf(c).peekNextStartedActivityForResult() != null
				&& PayActivity.class.getName().equals(shadowOf(c).peekNextStartedActivityForResult()
						.intent.getComponent().getClassName()));
		Intent request = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), request.getComponent().getClassName());
		assertEquals("UP" + lastOrder().getOrderId(), request.getStringExtra("tn"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, request).setup().get();
		shadowOf(c).receiveResult(request, shadowOf(pay).getResultCode(),
				shadowOf(pay).getResultIntent());
	}

	private static Recharge lastOrder() throws Exception {
		// The newest order is taken as the first entry that getRechargeList(0, true) returns.
		return PlatformInternal.getInstance().getRechargeList(0, true).getRechargelist().get(0);
	}

	/** The game's doOrderCheck got the game's order. */
	private static boolean gameChecked() {
		// The game logs "orderid == T1" under tag test when its order check runs with the trade
		// number passed to pay.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test"))
			if (item.msg.equals("orderid == T1"))
				return true;
		return false;
	}

	private static String dialogText(Dialog d, String id) {
		TextView view = d.findViewById(ResourceUtils.getId(d.getContext(), id));
		// A missing view reads as empty text, so the wait in finishDialog keeps polling instead of
		// throwing.
		return view == null ? "" : view.getText().toString();
	}

	private static void tapIn(Dialog d, String id) {
		d.findViewById(ResourceUtils.getId(d.getContext(), id)).performClick();
	}
}
