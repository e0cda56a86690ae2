/*
 * ListView that adds a zero-height text header and footer as non-selectable rows. The header grows
 * while the user drags down at the top, and on release past the pull distance it calls onRefresh.
 * The footer has height only while loading is enabled, and it calls onLoadMore on a tap or on a
 * long upward drag at the end of the list. mPullRefreshing and mPullLoading block repeat calls
 * until the owner calls stopRefresh or stopLoadMore.
 */
package com.mivetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 头部总在第0行，所以列表项的位置要减1。
 */
public class XListView extends ListView {

	/** 拉动超过这个距离（dp）松手才刷新或加载 */
	private static final int PULL_DISTANCE = 60;

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;

	/**
	 * -1 means no gesture is in progress; it is reset on up or cancel.
	 */
	private float mLastY = -1;
	private float mDownY;
	private int mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converted to pixels: at density 2.0 the 60 dp threshold becomes 120 px, and the footer
		// padding is a quarter of that, 30 px.
		mPullDistance = (int) (PULL_DISTANCE * context.getResources().getDisplayMetrics().density);
		int padding = mPullDistance / 4;

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// Starts at zero height, so the header is hidden until pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Turning refresh off also ends any running refresh and collapses the header.
		if (!enable) {
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Clears the loading flag and label, then shows the footer at its natural height or
		// collapses it to 0.
		mPullLoading = false;
		mFooterView.setText("查看更多");
		setItemHeight(mFooterView, enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setItemHeight(mHeaderView, 0);
	}

	public void stopLoadMore() {
		// Only a running load is ended; calls made without one change nothing.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	/**
	 * @param toTop false时保持当前的滚动位置
	 */
	public void setAdapter(ListAdapter adapter, boolean toTop) {
		// The position is read before the adapter is swapped, because the new adapter starts at
		// the top.
		int position = getFirstVisiblePosition();
		setAdapter(adapter);
		if (!toTop) {
			setSelection(position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// If no down was seen, the first move becomes the start point.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
				mDownY = mLastY;
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeaderView.getLayoutParams().height;
			// A drag counts only at the top row, and only when it starts downward or the header is
			// already open, so an upward drag can close an open header.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// The header grows by half the finger travel: dragging 100 px down adds 50 px, and
				// dragging up shrinks it but never below 0.
				height = Math.max(0, height + (int) (deltaY / 2));
				mHeaderView.setText(height > mPullDistance ? "松开刷新" : "下拉刷新");
				setItemHeight(mHeaderView, height);
				// Returning true keeps the list from scrolling while the header is being pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release past the threshold, the header stays at exactly mPullDistance while
			// refreshing; otherwise it collapses.
			if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > 0) {
				if (mHeaderView.getLayoutParams().height > mPullDistance) {
					mPullRefreshing = true;
					mHeaderView.setText("正在刷新...");
					setItemHeight(mHeaderView, mPullDistance);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setItemHeight(mHeaderView, 0);
				}
			} else if (mLastY != -1 && mDownY - ev.getRawY() > mPullDistance
					&& getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mLastY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Returns early while loading is disabled or a load is still running, so taps and drags
		// cannot start a second load before stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setItemHeight(View view, int height) {
		// Reuses the view's existing params, which both views received as AbsListView params in
		// the constructor.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

}
