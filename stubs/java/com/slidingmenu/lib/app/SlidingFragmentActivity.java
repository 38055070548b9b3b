// Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib), which no registry serves: a support
// FragmentActivity whose window shows a SlidingMenu; setContentView fills its content frame and
// setBehindContentView its menu frame, so findViewById finds views of both.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getAboveFrame(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().getAboveFrame().removeAllViews();
		getSlidingMenu().getAboveFrame().addView(view);
	}

	/**
	 * Nothing here checks that setBehindContentView was called, while the library's
	 * SlidingFragmentActivity throws IllegalStateException from onPostCreate when it was not.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().getBehindFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, getSlidingMenu().getBehindFrame(), true);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
