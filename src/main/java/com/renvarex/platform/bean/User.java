/*
 * Built by parse from login, register, info and balance replies. Result.parse also builds one for
 * each userList entry, with only the name set.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户：登录、注册、用户信息与余额的返回
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Result validate;
	private String userName;
	/**
	 * parse never fills this field; in the code shown it is set only through setUserPwd.
	 */
	private String userPwd;
	private String sessionId;
	private String phoneNumber;
	private int balance;

	public static User parse(JSONObject json) {
		User user = new User();
		user.validate = Result.parse(json);
		// Unlike the other strings, a missing userName yields null rather than an empty string, so
		// callers must check it for null.
		user.userName = json.optString("userName", null);
		user.sessionId = json.optString("sessionId", "");
		user.phoneNumber = json.optString("phoneNumber", "");
		// A missing or non-numeric balance gives 0.
		user.balance = json.optInt("balance", 0);
		return user;
	}

	public Result getValidate() {
		return validate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public int getBalance() {
		return balance;
	}
}
