/*
 * Keeps the public isScroll flag in step with the finger on the pager. Each touch goes through
 * track twice, once when the pager intercepts it and once when it handles it. ViewPager then gets
 * the event unchanged.
 */
package com.renlelin.android.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose isScroll is true while the user's finger is on it.
 */
public class MyViewPager extends ViewPager {

	public boolean isScroll;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * Other actions, such as a second pointer going down, leave the flag as it was.
	 */
	private void track(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			isScroll = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isScroll = false;
			break;
		}
	}
}
