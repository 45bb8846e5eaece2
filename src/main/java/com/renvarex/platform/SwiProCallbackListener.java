/*
 * Keeps process-wide static slots for the login, logout and payment-exit listeners plus the last
 * calling Activity. SwiPlatform fills them, and each static dispatch method forwards to its
 * listener only when one is set, otherwise dropping the event; registering again replaces the
 * previous listener.
 */
package com.renvarex.platform;

import android.app.Activity;

public class SwiProCallbackListener {
	
	/**
	 * Last Activity passed to swiLogin or swiUniPayForCoin; each call overwrites it.
	 */
	public static Activity callbackActivity;
	
    public interface OnLoginProcessListener {
    	
    	/**
    	 * 登录回调
    	 * <br>
    	 * 返回码见SwiErrorCode
    	 * <br>
    	 * @param code 返回码
    	 * 
    	 */
        void onLoginProcess(int code);
    }
    
    public interface OnUserLogoutLister {
    	
    	/**
    	 * 账号注销回调，游戏可在此做内部的账号退出操作
    	 */
    	void onUserLogout();
    }
    
    public interface OnExitChargeCenterListener{
    	void doOrderCheck(boolean needCheck,String orderId);
    }
	
	public static OnLoginProcessListener mOnLoginProcessListener;
	
	public static OnExitChargeCenterListener mOnPlatformBackgroundListener;
	
	public static OnUserLogoutLister mOnUserLogoutLister;

	public static void setOnLoginProcessListener(OnLoginProcessListener listener) {
		mOnLoginProcessListener = listener;
	}
	
	/**
	 * flag is a code such as SwiErrorCode.SWI_LOGIN_SUCCESS (1001) or SWI_LOGIN_CANCELED (1002).
	 */
	public static void onLoginProcess(int flag){
		if(mOnLoginProcessListener != null){
			mOnLoginProcessListener.onLoginProcess(flag);
		}
	}
	
	public static void setOnUserLogoutLister(OnUserLogoutLister listener) {
		mOnUserLogoutLister = listener;
	}
	
	public static void onUserLogout(){
		if(mOnUserLogoutLister != null){
			mOnUserLogoutLister.onUserLogout();
		}
	}
	
	public static void setOnPlatformBackgroundListener(OnExitChargeCenterListener listener) {
		mOnPlatformBackgroundListener = listener;
	}
	
    /**
     * Forwards to whichever exit listener was stored last, by swiUniPayForCoin or a setter.
     */
    public static void onPlatformBackground(boolean needCheck, String orderId){
    	if(mOnPlatformBackgroundListener != null){
    		mOnPlatformBackgroundListener.doOrderCheck(needCheck, orderId);
    	}
	}
}
