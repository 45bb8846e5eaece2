/*
 * Wraps the three ways a platform call can fail (network I/O, a non-200 HTTP status, or a reply
 * that cannot be parsed) in one checked exception. Instances are made only through the static
 * factories, and makeToast turns the stored kind into a message for the user.
 */
package com.renvarex.platform;

import android.content.Context;

import com.renvarex.platform.common.ToastUtils;

/**
 * 平台接口异常：网络、HTTP状态或返回数据解析出错
 */
public class SwiException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_NETWORK = 1;
	public static final int TYPE_HTTP_CODE = 2;
	public static final int TYPE_PARSE = 3;

	private final int type;
	/**
	 * HTTP status for TYPE_HTTP_CODE; the other two factories store 0.
	 */
	private final int code;

	private SwiException(int type, int code, Exception cause) {
		super(cause);
		this.type = type;
		this.code = code;
	}

	public static SwiException network(Exception e) {
		return new SwiException(TYPE_NETWORK, 0, e);
	}

	public static SwiException http(int code) {
		return new SwiException(TYPE_HTTP_CODE, code, null);
	}

	public static SwiException parse(Exception e) {
		return new SwiException(TYPE_PARSE, 0, e);
	}

	public int getType() {
		return type;
	}

	/**
	 * 提示用户出错原因
	 */
	public void makeToast(Context ctx) {
		switch (type) {
		case TYPE_HTTP_CODE:
			ToastUtils.showToast(ctx, "服务器响应错误，错误码：" + code);
			break;
		case TYPE_PARSE:
			ToastUtils.showToast(ctx, "数据解析异常");
			break;
		// Any type other than HTTP or parse lands here, including TYPE_NETWORK.
		default:
			ToastUtils.showToast(ctx, "网络连接失败，请检查网络设置");
			break;
		}
	}
}
