/*
 * Thin wrappers that send toasts through ToastUtils and open the question detail screen with the
 * question's tid as an Intent extra.
 */
package com.renvarex.platform.common;

import android.content.Context;
import android.content.Intent;

import com.renvarex.platform.ui.SWIQuestionDetailActivity;

/**
 * 界面帮助类
 */
public class UIHelper {

	public static void ToastMessage(Context cont, String msg) {
		ToastUtils.showToast(cont, msg);
	}

	public static void ToastMessage(Context cont, int msg) {
		// msg is a string resource id, resolved through the context before the toast is shown.
		ToastUtils.showToast(cont, cont.getString(msg));
	}

	public static void ToastMessage(Context cont, String msg, int time) {
		ToastUtils.showToast(cont, msg, time);
	}

	/**
	 * 打开问题详情
	 */
	public static void showQuestionDetail(Context context, int tid) {
		Intent intent = new Intent(context, SWIQuestionDetailActivity.class);
		intent.putExtra("tid", tid);
		context.startActivity(intent);
	}
}
