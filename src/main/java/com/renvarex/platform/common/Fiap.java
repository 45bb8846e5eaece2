/*
 * Builds an order string from the order id, amount and currency name and hands it to
 * AlipayClient.pay. The outcome is then shown through PlatformInternal's finish dialog, with a
 * success or failure message looked up by resource name.
 */
package com.renvarex.platform.common;

import android.app.Activity;

import com.alipay.client.AlipayClient;

/**
 * 支付宝支付：把订单交给支付宝客户端，并显示支付结果
 */
public class Fiap {

	private Activity mActivity;

	public Fiap(Activity activity) {
		mActivity = activity;
	}

	public void android_pay(String orderId, int amount, String gameBiName) {
		String orderInfo = "out_trade_no=" + orderId + "&total_fee=" + amount
				+ "&subject=" + gameBiName;
		// 只有客户端回答已支付才算成功
		boolean paid = AlipayClient.pay(mActivity, orderInfo) == AlipayClient.PAID;
		PlatformInternal.getInstance().payFinishDialog(mActivity, paid,
				mActivity.getString(ResourceUtils.getStringId(mActivity,
						paid ? "swi_pay_recharge_success" : "swi_pay_recharge_failure")));
	}
}
