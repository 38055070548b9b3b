// Stand-in for SlidingMenu (com.slidingmenu.lib), which no registry serves: a FrameLayout with the menu ("behind")
// frame under the content ("above") frame. Hidden: the menu is GONE and the content sits at 0. Showing: the menu is
// VISIBLE in the left (width - behindOffset) pixels and the content is moved right by as much; a tap on the moved
// content closes the menu. The menu opens only through toggle()/showMenu() (no swipe), as TOUCHMODE_NONE asks.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		above = new FrameLayout(context);
		addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public FrameLayout getBehindFrame() {
		return behind;
	}

	public FrameLayout getAboveFrame() {
		return above;
	}

	/** Width of the content left in view while the menu shows. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		behind.setPadding(0, 0, offset, 0);
		requestLayout();
	}

	// Cosmetic settings of the library: accepted, not drawn here.
	public void setShadowWidth(int width) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setFadeDegree(float degree) {
	}

	/**
	 * The mode is ignored, so no value enables swiping here; the library opens the menu on a swipe
	 * in TOUCHMODE_MARGIN or TOUCHMODE_FULLSCREEN.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		behind.setVisibility(View.VISIBLE);
		// The content jumps at once, where the library slides it open with an animation.
		above.setTranslationX(Math.max(0, getWidth() - behindOffset));
	}

	public void showContent() {
		behind.setVisibility(View.GONE);
		above.setTranslationX(0);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (isMenuShowing()) {
			above.setTranslationX(Math.max(0, getWidth() - behindOffset));
		}
	}

	private boolean overContent(MotionEvent ev) {
		return isMenuShowing() && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return overContent(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!overContent(ev)) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			showContent();
		}
		return true;
	}
}
