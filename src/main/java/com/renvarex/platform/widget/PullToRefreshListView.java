/*
 * The header is an unclickable list header, kept off-screen by a negative top padding equal to its
 * measured height. onScroll stores the first visible position, and onTouchEvent tracks a pull only
 * while that position is 0. During a pull the header moves down by half the finger's travel and
 * switches between the pull and release states depending on whether it is fully revealed.
 * Releasing in the release state pins the header open and calls the listener's onRefresh; the
 * caller must then call onRefreshComplete to hide it again.
 */
package com.renvarex.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose header row, pulled down from the top and released, asks its listener to
 * refresh.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// the header follows the finger at half its speed
	private static final int RATIO = 2;

	private LinearLayout headView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private int headHeight;
	private int firstItemIndex;
	private boolean recorded;
	private float startY;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.VERTICAL);
		tipsText = new TextView(context);
		tipsText.setPadding(0, 10, 0, 0);
		lastUpdatedText = new TextView(context);
		lastUpdatedText.setPadding(0, 0, 0, 10);
		headView.addView(tipsText);
		headView.addView(lastUpdatedText);
		// measure(0, 0) passes UNSPECIFIED specs, so headHeight is the natural height of the two
		// text lines plus their padding.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		setHeader(DONE);
		// Added as a non-selectable header with no data object, so it takes list position 0 and
		// cannot be clicked.
		addHeaderView(headView, null, false);
	}

	/**
	 * Sets the text for each state. Only REFRESHING and DONE change the padding, because during a
	 * pull onTouchEvent sets the padding itself right after this call.
	 */
	private void setHeader(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			tipsText.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			tipsText.setText("松开刷新");
			break;
		case REFRESHING:
			tipsText.setText("正在刷新...");
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			tipsText.setText("下拉刷新");
			// A top padding of -headHeight slides the whole header above the list's top edge.
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the pull is followed by touch events; nothing to do when scrolling stops
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The start point is taken from the first DOWN or MOVE seen while the first row is
			// visible. A drag that begins mid-list therefore starts counting once the top is
			// reached.
			if (!recorded && firstItemIndex == 0) {
				recorded = true;
				startY = event.getY();
			}
			// While refreshing, moves are ignored so the pinned header stays where it is.
			if (recorded && state != REFRESHING && event.getAction() == MotionEvent.ACTION_MOVE) {
				// The finger's travel is halved. With headHeight 60 px, a 100 px drag gives pulled
				// 50, PULL_TO_REFRESH and top padding -10. A 140 px drag gives 70,
				// RELEASE_TO_REFRESH and padding 10.
				int pulled = (int) (event.getY() - startY) / RATIO;
				// Upward movement leaves the header and its state unchanged.
				if (pulled > 0) {
					setHeader(pulled >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					headView.setPadding(0, pulled - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture records a new start point.
			recorded = false;
			if (state == RELEASE_TO_REFRESH) {
				setHeader(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// Letting go before the header is fully revealed hides it again without a refresh.
				setHeader(DONE);
			}
			break;
		}
		// The event is always passed on, so normal list scrolling and clicks keep working during a
		// pull.
		return super.onTouchEvent(event);
	}

	/** Shows when the list was last updated and hides the header. */
	public void onRefreshComplete(String update) {
		lastUpdatedText.setText(update);
		onRefreshComplete();
	}

	/**
	 * Must be called once a refresh started by onRefresh has finished. Otherwise the header stays
	 * pinned in REFRESHING and further pulls are ignored.
	 */
	public void onRefreshComplete() {
		setHeader(DONE);
	}
}
