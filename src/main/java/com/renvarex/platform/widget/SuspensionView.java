/*
 * A draggable floating ball. Touching the logo moves the window that hosts this view, a tap with
 * no movement opens or closes an attached toolbar, and toolbar items launch screens. The
 * constructor inflates the layout and wires every listener. The host must pass the window's layout
 * parameters through setParams before the first drag, because updateViewPosition writes into them
 * and hands them to the WindowManager. Toolbar items that open a screen also clear
 * SWIWindowManager's showing flag.
 */
package com.renvarex.platform.widget;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarex.platform.SwiPlatform;
import com.renvarex.platform.common.ResourceUtils;
import com.renvarex.platform.service.SWIWindowManager;
import com.renvarex.platform.ui.ContainerActivity;
import com.renvarex.platform.ui.SWIMainActivity;

import java.lang.reflect.Field;

public class SuspensionView extends RelativeLayout {

	// 状态栏高度
	private static int statusBarHeight;
	/**
	 * Copied from the inflated root layout's params on each construction and shared statically, so
	 * they hold the size declared for the most recently created instance.
	 */
	public static int viewWidth;
	public static int viewHeight;
	// 用于更新悬浮球位置
	private WindowManager windowManager;
	// 悬浮球的布局参数
	private WindowManager.LayoutParams mParams;
	// 手指按下时的x坐标
	private float xDownInScreen;
	// 手指按下时的y坐标
	private float yDownInScreen;
	// 手指移动时的x坐标
	private float xInScreen;
	// 手指移动时的y坐标
	private float yInScreen;
	// 手指按下时在当前View中的x坐标
	private float xInView;
	// 手指按下时在当前View中的y坐标
	private float yInView;
	private Context mContext;
	private LinearLayout mLogo;
	private RelativeLayout mToolbar;
	private TextView mToolbarAccount;
	private TextView mToolbarSite;
	private TextView mToolbarBbs;
	private TextView mToolbarKefu;
	private TextView mToolbarHidden;

	public SuspensionView(final Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "swi_suspension_window_view"), this);
		View layout = findViewById(ResourceUtils.getId(context,"swi_suspension_window_layout"));
		viewWidth = layout.getLayoutParams().width;
		viewHeight = layout.getLayoutParams().height;
		mLogo = (LinearLayout) findViewById(ResourceUtils.getId(context,"swi_suspension_logo"));
		mLogo.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 手指按下时记录x，y坐标的数据
						xInView = event.getX();
						yInView = event.getY();
						xDownInScreen = event.getRawX();
						yDownInScreen = event.getRawY();
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// 手指移动时，更新悬浮球的位置
						xInScreen = event.getRawX();
						yInScreen = event.getRawY();
						updateViewPosition();
						break;
					case MotionEvent.ACTION_UP:
						// A tap is recognised only when the raw up position exactly equals the
						// down position. ACTION_DOWN sets both pairs to the same values, so with
						// no MOVE the toggle runs, while any move that leaves the raw point
						// shifted suppresses it.
						if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
							toggleToolbar();
						}
						break;
					default:
						break;
				}
				// Returning true consumes every event, so the logo keeps receiving the gesture
				// through ACTION_UP.
				return true;
			}
		});
		mToolbar = (RelativeLayout) findViewById(ResourceUtils.getId(context, "swi_suspension_toolbar"));
		mToolbarAccount = (TextView) findViewById(ResourceUtils.getId(context, "swi_toolbar_account"));
		mToolbarAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The four toolbar items pass indexes 0, 1, 2 and 3, in this order, to
				// uriToManager as the curSel extra.
				uriToManager(0);
			}
		});
		mToolbarSite = (TextView) findViewById(ResourceUtils.getId(context, "swi_toolbar_site"));
		mToolbarSite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uriToManager(1);
			}
		});
		mToolbarBbs = (TextView) findViewById(ResourceUtils.getId(context, "swi_toolbar_bbs"));
		mToolbarBbs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uriToManager(2);
			}
		});
		mToolbarKefu = (TextView) findViewById(ResourceUtils.getId(context, "swi_toolbar_kefu"));
		mToolbarKefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uriToManager(3);
			}
		});
		mToolbarHidden = (TextView) findViewById(ResourceUtils.getId(context, "swi_toolbar_hidden"));
		mToolbarHidden.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the showing flag, then launches ContainerActivity with functionCode 1
				// through the application context. The new-task flag is required because that
				// context is not an Activity.
				SWIWindowManager.setAllowShowing(false);
				Context application = SwiPlatform.getInstance().getApplicationContext();
				Intent intent = new Intent(application, ContainerActivity.class);
				intent.putExtra("functionCode", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				application.startActivity(intent);
			}
		});
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新悬浮球在屏幕中的位置
	 */
	private void updateViewPosition() {
		// Subtracting the touch offset inside the view keeps the same point of the ball under the
		// finger. For example, down at raw (300, 500) with in-view (20, 30), then a move to raw
		// (350, 520), gives x = 330 and y = 490. Throws NullPointerException if setParams was
		// never called.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

	/**
	 * 控制工具条的显示隐藏
	 */
	private void toggleToolbar() {
		// Showing the toolbar gives the logo a right-bordered shape and the toolbar a
		// left-bordered one. Hiding restores the plain logo shape, as closeToolbar does.
		if (mToolbar.getVisibility() == View.VISIBLE) {
			mToolbar.setVisibility(View.GONE);
			mLogo.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "swi_suspension_shape"));
		} else {
			mToolbar.setVisibility(View.VISIBLE);
			mLogo.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "swi_suspension_shape_border_r"));
			mToolbar.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "swi_suspension_shape_border_l"));
		}
	}

	/**
	 * 关闭工具条
	 */
	private void closeToolbar() {
		mToolbar.setVisibility(View.GONE);
		mLogo.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "swi_suspension_shape"));
	}

	/**
	 * 跳转到SWIMainActivity
	 * @param curSel 需要显示下标
	 */
	private void uriToManager(int curSel) {
		Intent it = new Intent(mContext, SWIMainActivity.class);
		it.putExtra("curSel", curSel);
		// mContext may not be an Activity, and starting an activity from a non-Activity context
		// requires FLAG_ACTIVITY_NEW_TASK.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
		closeToolbar();
		SWIWindowManager.setAllowShowing(false);
	}

	/**
	 * 用于获取手机状态栏高度。
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Zero means the height has not been looked up yet. The value is cached in a static field
		// shared by all instances, and if the reflective lookup fails it stays 0 and is retried on
		// the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

}
