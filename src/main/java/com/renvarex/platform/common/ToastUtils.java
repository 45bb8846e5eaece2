package com.renvarex.platform.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast封装类
 * 
 */
public class ToastUtils {

	protected static Toast toast = null;

	private static long lastShowTime = 0;
	
	private static String lastMessage;
	
	private static long currentTime = 0;

	/**
	 * 弹出带吐司内容的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param strRID
	 *            显示的字符串资源ID
	 * @param duration
	 *            显示时长
	 */
	public static void showToast(Context context, int strRID, int duration) {
		showToast(context, context.getString(strRID), duration);
	}

	/**
	 * 弹出带吐司内容的Toast，时长为Toast.LENGTH_LONG
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            字符串内容
	 */
	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_LONG);
	}

	/**
	 * 弹出带吐司内容的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param msg
	 *            字符串内容
	 * @param duration
	 *            显示时长
	 */
	public static void showToast(Context context, String msg, int duration) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, duration);
			toast.show();
			lastMessage = msg;
			currentTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			// 如果吐司内容不同则显示
			if (msg.equals(lastMessage)) {
				// 相同吐司内容，连续弹 >　时长则弹出Toast否则不弹出
				if (currentTime - lastShowTime > (duration == Toast.LENGTH_LONG ? 3500 : 2000)) {
					toast.show();
				}
			} else {
				lastMessage = msg;
				toast.setText(msg);
				toast.show();
			}
		}
		lastShowTime = currentTime;
	}
}
