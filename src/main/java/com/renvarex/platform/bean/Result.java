/*
 * Holds the status fields that every reply shares; the other beans' parse methods read it into
 * their validate field. It also carries the mobNum and userList extras that some replies include.
 */
package com.renvarex.platform.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 接口返回结果：errorCode为1表示成功，errorMessage为说明
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorMessage;
	private String mobNum;
	private List<User> userList = new ArrayList<User>();

	public static Result parse(JSONObject json) {
		Result res = new Result();
		// A reply without errorCode gives 0, so OK() is true only when the server sends exactly 1.
		res.errorCode = json.optInt("errorCode", 0);
		res.errorMessage = json.optString("errorMessage", "");
		res.mobNum = json.optString("mobNum", "");
		JSONArray users = json.optJSONArray("userList");
		// Only userName is taken from each userList entry. The other fields of those User objects
		// stay null or 0.
		for (int i = 0; users != null && i < users.length(); i++) {
			User user = new User();
			user.setUserName(users.optJSONObject(i).optString("userName"));
			res.userList.add(user);
		}
		return res;
	}

	public boolean OK() {
		return errorCode == 1;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getMobNum() {
		return mobNum;
	}

	public List<User> getUserList() {
		return userList;
	}
}
