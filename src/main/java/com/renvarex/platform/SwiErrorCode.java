package com.renvarex.platform;

/**
 * SDK登录回调代码 <br>
 * 接入测试的主要判断依据
 */
public final class SwiErrorCode {

	/**
	 * 登录成功
	 */
	public static final int SWI_LOGIN_SUCCESS = 1001;

	/**
	 * 登录被取消
	 */
	public static final int SWI_LOGIN_CANCELED = 1002;

}
