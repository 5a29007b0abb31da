// Stand-in for the PullToRefresh library's PullToRefreshBase, written for this app's callers; not the library.
// A LinearLayout holding a "refreshing" label above the refreshable view; a pull down at the top calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final TextView header;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new TextView(context);
		header.setText("正在刷新...");
		header.setVisibility(GONE);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRefreshableView = createRefreshableView(context);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isAtTop();

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	/**
	 * Here false hides the label, while in the library the argument only chooses whether to scroll
	 * and any call starts refreshing.
	 */
	public void setRefreshing(boolean refreshing) {
		header.setVisibility(refreshing ? VISIBLE : GONE);
	}

	public void onRefreshComplete() {
		setRefreshing(false);
	}

	private boolean pulled(MotionEvent ev) {
		return isAtTop() && ev.getY() - downY > getResources().getDisplayMetrics().density * 48;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && pulled(ev);
	}

	/**
	 * Never calls onPullUpToRefresh, which the library calls for a pull from the end when its mode
	 * allows it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && pulled(ev)) {
			setRefreshing(true);
			if (listener != null) {
				listener.onRefresh(this);
			}
			if (listener2 != null) {
				listener2.onPullDownToRefresh(this);
			}
		}
		return true;
	}
}
