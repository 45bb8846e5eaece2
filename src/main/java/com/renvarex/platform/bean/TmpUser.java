/*
 * Parses a tmpUser reply into its Result status and the credentials the server generated. The
 * credentials are empty strings when missing.
 */
package com.renvarex.platform.bean;

import org.json.JSONObject;

/**
 * 临时帐号：服务器生成的用户名与密码
 */
public class TmpUser {

	private Result validate;
	private String userName;
	private String password;

	public static TmpUser parse(JSONObject json) {
		TmpUser user = new TmpUser();
		user.validate = Result.parse(json);
		user.userName = json.optString("userName", "");
		user.password = json.optString("password", "");
		return user;
	}

	public Result getValidate() {
		return validate;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
