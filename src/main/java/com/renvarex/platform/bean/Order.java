/*
 * Holds the result of a createOrder call: the shared errorCode and errorMessage as a Result, plus
 * the order identifiers. Each identifier is an empty string when the reply lacks it.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

/**
 * 充值订单
 */
public class Order {

	private Result validate;
	private String orderId;
	private String coOrderId;
	private String md5;
	private String messageExt;

	public static Order parse(JSONObject json) {
		Order order = new Order();
		// The status is read from the same JSON object as the identifiers below.
		order.validate = Result.parse(json);
		order.orderId = json.optString("orderId", "");
		order.coOrderId = json.optString("coOrderId", "");
		order.md5 = json.optString("md5", "");
		order.messageExt = json.optString("messageExt", "");
		return order;
	}

	public Result getValidate() {
		return validate;
	}

	public String getOrderId() {
		return orderId;
	}

	/** 合作方（银联）交易流水号 */
	public String getcoOrderId() {
		return coOrderId;
	}

	public String getMd5() {
		return md5;
	}

	public String getMessageExt() {
		return messageExt;
	}
}
