/*
 * onMeasure sizes every child to the layout's own size, and onLayout places child i at x = i ×
 * width. The screens thus sit in a horizontal row, and the current one is shown by scrolling to
 * it. mCurScreen is the shared position: snapToScreen and setDefaultScreen clamp and set it, and
 * onLayout applies it again after each layout. Touch handling takes a horizontal drag past the
 * touch slop away from the children. On release it moves one screen if the finger travelled more
 * than a third of the width.
 */
package com.renvarex.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Shows its children side by side as full-size screens, one at a time; a horizontal swipe moves
 * to the next or previous screen when scrolling is allowed.
 */
public class ScrollLayout extends ViewGroup {

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	private int mCurScreen;
	private boolean mIsScroll = true;
	private float mDownX;
	private int mTouchSlop;
	private OnViewChangeListener mOnViewChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// EXACTLY specs make each child fill the whole layout whatever its own layout params
			// say.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Applies the current screen again after each layout, so a change of width keeps the same
		// screen in view.
		scrollTo(mCurScreen * width, 0);
	}

	/** Moves to the screen and tells the listener when the view moved (not before the first layout). */
	public void snapToScreen(int whichScreen) {
		// Clamps the index into 0..childCount-1. With no children the upper bound is -1, and the
		// max then gives 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		// Before the first layout the width is 0, so the target offset is 0 and neither scroll nor
		// callback happens. mCurScreen is still stored, so onLayout shows that screen later.
		if (getScrollX() != whichScreen * getWidth()) {
			// scrollTo jumps straight to the position, with no animation.
			scrollTo(whichScreen * getWidth(), 0);
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	public void setDefaultScreen(int screen) {
		// Unlike snapToScreen, this never notifies the listener.
		mCurScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	public void setIsScroll(boolean isScroll) {
		mIsScroll = isScroll;
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsScroll) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// Only a MOVE that has drifted more than mTouchSlop horizontally from the DOWN point is
		// intercepted. Taps and mostly vertical drags stay with the children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsScroll) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// Example: a width of 720 gives a threshold of 240 px. Dragging 300 px right goes back
			// one screen, 300 px left goes forward one, and 200 px either way stays put.
			if (dx > getWidth() / 3) {
				snapToScreen(mCurScreen - 1);
			} else if (dx < -getWidth() / 3) {
				snapToScreen(mCurScreen + 1);
			}
		}
		// Consumes every event while scrolling is enabled, so the UP that ends the swipe is
		// delivered here.
		return true;
	}
}
