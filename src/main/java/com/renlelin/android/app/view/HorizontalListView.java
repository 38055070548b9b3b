/*
 * Keeps a fixed row holding every adapter item, with no recycling. A data change marks the view
 * dirty, the next measure rebuilds all children from the adapter, and layout places them side by
 * side, shifted left by mOffset. Moves past the touch slop are taken from the children and scroll
 * the row; shorter touches reach the children, whose click listeners report item clicks.
 */
package com.renlelin.android.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all of its adapter's items in one row, left to right; a sideways drag scrolls the row and a
 * tap on an item performs the item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Set by the observer; onMeasure rebuilds the children only while it is true.
	 */
	private boolean mDataChanged;
	/**
	 * The number of pixels the row is scrolled left, clamped by layoutChildren.
	 */
	private int mOffset;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			// requestLayout leads to onMeasure, where populate runs.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null)
			mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null)
			mAdapter.registerDataSetObserver(mObserver);
		// A new adapter starts with the row scrolled back to its first item.
		mOffset = 0;
		mObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void populate() {
		mDataChanged = false;
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Old children are dropped above and getView always receives a null convertView, so no
			// row view is reused.
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null)
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			final int position = i;
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			// addViewInLayout adds the child without requesting another layout pass while
			// measuring is already under way.
			addViewInLayout(child, -1, lp, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged)
			populate();
		int width = 0, height = 0;
		// Widths are measured unconstrained, so each child takes its natural width and the row may
		// be wider than the view. Heights follow the parent's spec minus vertical padding.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			child.measure(getChildMeasureSpec(unspecified, 0, lp.width),
					getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++)
			total += getChildAt(i).getMeasuredWidth();
		// max is how far the row overflows. Children 500px wide in a 320px view with no padding
		// give max 180, so mOffset stays within 0 to 180; a row narrower than the view gives 0 and
		// cannot scroll.
		int max = Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
		mOffset = Math.max(0, Math.min(mOffset, max));
		int x = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a horizontal move beyond the slop starts a drag. From then on events go to
			// onTouchEvent, and the parent is asked not to intercept them.
			if (Math.abs(ev.getX() - mLastX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
				if (getParent() != null)
					getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left lowers x, which raises mOffset and brings later items into
			// view; layoutChildren clamps the new value.
			mOffset += (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			layoutChildren();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		// Every event is consumed, so a touch that starts on empty space still scrolls the row.
		return true;
	}
}
