// Stand-in for the PullToRefresh library's PullToRefreshListView, written for this app's callers; not the library.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Returns a plain ListView with no id, whereas the library builds its own ListView
		// subclass and gives it the id android.R.id.list.
		return new ListView(context);
	}

	@Override
	protected boolean isAtTop() {
		return mRefreshableView.getChildCount() == 0 || mRefreshableView.getFirstVisiblePosition() == 0
				&& mRefreshableView.getChildAt(0).getTop() >= 0;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}
}
