// Stand-in for PullToRefresh's PullToRefreshListView (com.handmark.pulltorefresh.library), which no registry serves:
// its inner ListView carries a refresh header as its first header view (so adapter items start at position 1),
// and pulls on drags (see PullToRefreshBase).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	private TextView refreshingHint;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		ListView list = new InnerListView(context);
		// The header row stays in place; only the hint inside it shows and hides.
		LinearLayout header = new LinearLayout(context);
		refreshingHint = new TextView(context);
		refreshingHint.setText("正在刷新…");
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		refreshingHint.setPadding(pad, pad, pad, pad);
		refreshingHint.setVisibility(View.GONE);
		header.addView(refreshingHint);
		list.addHeaderView(header, null, false);
		return list;
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int n = list.getChildCount();
		return n == 0 || (list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		refreshingHint.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** A view without a parent is laid over the list, as the library does. */
	public void setEmptyView(View emptyView) {
		// A view that already has a parent stays where it is, and null throws here; the library
		// takes such a view out of its parent, lays it over the list as well, and accepts null.
		if (emptyView.getParent() == null) {
			addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		getRefreshableView().setEmptyView(emptyView);
	}

	private class InnerListView extends ListView {
		InnerListView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Events that came through PullToRefreshListView were seen there too; one pull per gesture still.
			trackTouch(ev);
			return super.dispatchTouchEvent(ev);
		}
	}
}
