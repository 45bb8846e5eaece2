/*
 * Reads one entry of a rechargeList reply. Every field except status keeps the server's text, and
 * a missing one becomes an empty string.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

/**
 * 充值记录
 */
public class Recharge {

	private String money;
	private String payWay;
	private String orderId;
	private String statusMsg;
	private String orderTime;
	private int status;

	public static Recharge parse(JSONObject json) {
		Recharge r = new Recharge();
		// money stays as text, so its format is whatever the server sends; nothing here parses it
		// as a number.
		r.money = json.optString("money", "");
		r.payWay = json.optString("payWay", "");
		r.orderId = json.optString("orderId", "");
		r.statusMsg = json.optString("statusMsg", "");
		r.orderTime = json.optString("orderTime", "");
		// A missing status becomes 0, which reads as submitted.
		r.status = json.optInt("status");
		return r;
	}

	public String getMoney() {
		return money;
	}

	public String getPayWay() {
		return payWay;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public String getOrderTime() {
		return orderTime;
	}

	/** 0：已提交，1：成功，2：失败 */
	public int getStatus() {
		return status;
	}
}
