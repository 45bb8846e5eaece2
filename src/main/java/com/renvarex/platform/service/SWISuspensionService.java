/*
 * Runs as a foreground service that polls every 800 ms and shows or hides a floating ball window.
 * The ball shows when the app's own package is the top task and showing is allowed. onCreate and
 * onStartCommand both promote the service with a status-bar notification; onStartCommand starts
 * the timer once, and onDestroy cancels it. RefreshTask runs on the timer's thread and decides
 * what to do. It posts the actual SWIWindowManager create or remove call to a Handler, so window
 * changes run on the main thread that built the service.
 */
package com.renvarex.platform.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.ui.SWIMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/***
 * 悬浮球Service
 * 用于显示悬浮球及在前台主运行一个定时器
 */
public class SWISuspensionService extends Service {
	private Timer timer;
	/**
	 * Created while the service object is constructed on the main thread, so it is bound to that
	 * thread's looper and the window work posted to it runs there.
	 */
	private Handler handler=new Handler();
	
	@Override
	public  void onCreate()  {
		super.onCreate();
		startForegroundService();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForegroundService();
		
		// The null check keeps repeated start requests from scheduling a second timer.
		if (timer==null) {
			timer=new Timer();
			// 定时检测是否需要显示或移除悬浮球
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 800);  
		}
		return Service.START_STICKY;
		
	}
	
	@Override
	public void onDestroy() {
		// 停止定时器；服务被系统回收后由 START_STICKY 重启
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
	
	/** 
	 * 以前台服务的模式运行service
	 */ 
	private void startForegroundService() {
	 	Notification notification = new Notification(0, null, System.currentTimeMillis());
		// 将Service设置为前台服务状态
	 	Intent intent = new Intent(this, SWIMainActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
	 	notification.contentIntent = pi; //显示到状态栏上
		// Notification id 1 is passed on every call, so repeated calls from onCreate and
		// onStartCommand reuse the same id.
		startForeground(1, notification); 
	}
	
	/**
	 * 判断当前界面是否是桌面
	 * 
	 * @return
	 */
	private boolean isHome() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String curPackageName = mActivityManager.getRunningTasks(1).get(0).topActivity
				.getPackageName();
		return getHomes().contains(curPackageName);
	}
	
	/**
	 * 获得属于桌面的应用的应用包名称
	 * 
	 * @return 返回包含所有包名的字符串列表
	 */
	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = this.getPackageManager();
		// 属性
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}
	
	/**
	 * 检测游戏主Activity是否在最上层
	 * @return
	 */
	private boolean isGameMainActivity(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is requested, and the package of its top activity is compared.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		String curPackageName = runningTaskInfos.get(0).topActivity
				.getPackageName();
 
		// Returns false, which hides the ball, until SwiPlatform holds an application context.
		Context ctx = SwiPlatform.getInstance().getApplicationContext();
		if (ctx == null) {
			return false;
		}
		String gameMainPackageName = ctx.getPackageName();
		System.out.println("游戏主Activity包名=>" + gameMainPackageName);
		return curPackageName.equals(gameMainPackageName);
	}

	/**
	 * 检测是否允许悬浮球悬浮显示
	 * 
	 * @return
	 */
	private Boolean allowShow() {
		// Both the global flag in SWIWindowManager and the top-package check must hold.
		return SWIWindowManager.getAllowShowing() && isGameMainActivity();
	}
	
	class RefreshTask extends TimerTask {  
	       @Override
	        public void run() {  
	        // Creates only when allowed and not shown, removes only when disallowed and shown; in
	        // the other two cases the tick does nothing.
	        if (allowShow() && !SWIWindowManager.isWindowShowing()){
	        	handler.post(new Runnable() {  
	                public void run() {
	                	SWIWindowManager.createWindow(getApplicationContext());
	                }  
	            });  
	        }else if(!allowShow() && SWIWindowManager.isWindowShowing()) {
	        	handler.post(new Runnable() {  
	                public void run() {  
	                	SWIWindowManager.removeWindow(getApplicationContext()); 
	                     
	                }  
	            });  
	        }
	    }  
	}
}
