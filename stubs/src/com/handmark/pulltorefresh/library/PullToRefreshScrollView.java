// Stand-in for the PullToRefresh library's PullToRefreshScrollView, written for this app's callers; not the library.
// Its children from layout XML go into the ScrollView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isAtTop() {
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		mRefreshableView.addView(child, new ViewGroup.LayoutParams(params.width, params.height));
	}
}
