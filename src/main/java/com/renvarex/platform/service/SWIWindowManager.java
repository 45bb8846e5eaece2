/*
 * Holds the one floating ball window as static state shared by every caller: the SuspensionView,
 * its layout parameters and a cached WindowManager. createWindow adds a view only when none is
 * set, and removeWindow detaches it and clears the reference. isWindowShowing therefore just
 * reports whether mWindow is set. allowShowing is a separate flag that callers read to decide
 * whether the ball may appear; it starts true.
 */
package com.renvarex.platform.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.renvarex.platform.widget.SuspensionView;

/**
 *悬浮球窗口管理类
 * 
 */
public class SWIWindowManager {
	private static SuspensionView mWindow;
	private static WindowManager.LayoutParams mWindowParams;
	private static WindowManager mWindowManager;
	
	/**
	 * 初始化窗口时将允许显示悬浮球设置为true，默认状态下显示悬浮球
	 */
	private static Boolean allowShowing=true;
	
	/**
	 * 创建悬浮球窗口
	 * @param context
	 */
	public static void createWindow(Context context){
		WindowManager windowManager=getWindowManager(context);
		
		// Does nothing when a view already exists, so repeated calls add at most one window.
		if (mWindow==null) {
			mWindow = new SuspensionView(context);
			
			// The params are built once and kept after removal, so a later createWindow reuses the
			// same object.
			if (mWindowParams==null) {
				mWindowParams=new WindowManager.LayoutParams(); 
				mWindowParams.type=LayoutParams.TYPE_PRIORITY_PHONE; 
				mWindowParams.format=PixelFormat.RGBA_8888;// 背景透明
				// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input and touches outside the ball
				// reach the window below.
				mWindowParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
				// With LEFT|TOP gravity, x and y are offsets from the top-left corner, here 40 and
				// 500 pixels.
				mWindowParams.gravity = Gravity.LEFT | Gravity.TOP;  
				mWindowParams.width = SuspensionView.viewWidth;  
				mWindowParams.height = SuspensionView.viewHeight;  
				mWindowParams.x = 40;  
				mWindowParams.y = 500;
			}
			
			mWindow.setParams(mWindowParams);
		    windowManager.addView(mWindow, mWindowParams);
		}
	}
	
	
	/**
	 * 移除悬浮球窗口
	 * @param context
	 */
	public static void removeWindow(Context context){
		if (mWindow!=null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(mWindow);
			mWindow=null;
		}
		
	}
	
	/**
	 * 检测窗口是否正在显示
	 * @return
	 */
	public static boolean isWindowShowing(){
		return mWindow!=null;
	}
	
	/**
	 * 设置是否允许悬浮球悬浮显示
	 * @param value
	 */
	public static void setAllowShowing(Boolean value){
		allowShowing=value;
	}
	
	/**
	 * 获得是否允许悬浮球显示
	 * @return
	 */
	public static Boolean getAllowShowing(){
		return allowShowing;
	}
	
	/**
	 * 获得Window管理器
	 * @return
	 */
	private static WindowManager getWindowManager(Context context) {  
	    if (mWindowManager == null) {  
	        // The first context's WindowManager is cached and used for all later add and remove
	        // calls.
	        mWindowManager = (WindowManager) context.  
	                getSystemService(Context.WINDOW_SERVICE);  
	    }  
	    return mWindowManager;  
	}
	
}
