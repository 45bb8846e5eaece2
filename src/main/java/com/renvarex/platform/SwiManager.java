/*
 * Keeps a process-wide static stack of SDK activities so they can be finished one at a time or all
 * together. Callers register each activity with addActivity and reach the single instance through
 * getAppManager.
 */
package com.renvarex.platform;

import android.app.Activity;

import java.util.Stack;

/**
 * SDK界面管理：记录打开的SDK界面，便于统一关闭
 */
public class SwiManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static SwiManager instance;

	private SwiManager() {
	}

	public static synchronized SwiManager getAppManager() {
		if (instance == null) {
			instance = new SwiManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束指定的Activity并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有SDK界面
	 */
	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// The stack is cleared after the loop rather than emptied inside it, because removing from
		// a Stack while iterating over it makes its fail-fast iterator throw
		// ConcurrentModificationException.
		activityStack.clear();
	}
}
