/*
 * Collects one page of a rechargeList reply into Recharge objects in reply order.
 */
package com.renvarex.platform.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值记录列表（一页）
 */
public class RechargeList {

	private List<Recharge> rechargelist = new ArrayList<Recharge>();

	public static RechargeList parse(JSONObject json) {
		RechargeList list = new RechargeList();
		JSONArray items = json.optJSONArray("rechargelist");
		// A missing or non-array rechargelist leaves the list empty, so getPageSize returns 0
		// instead of failing.
		for (int i = 0; items != null && i < items.length(); i++) {
			list.rechargelist.add(Recharge.parse(items.optJSONObject(i)));
		}
		return list;
	}

	public List<Recharge> getRechargelist() {
		return rechargelist;
	}

	/** 本页条数 */
	public int getPageSize() {
		return rechargelist.size();
	}
}
