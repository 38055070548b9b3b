/*
 * Makes a full-window loading overlay, one centred spinner inside a frame, for an activity to show
 * and hide.
 */
package com.renlelin.android.app.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ProgressDialogUtils {

	/**
	 * Adds a centred ProgressBar over the whole window (to the decor view, so a later
	 * setContentView keeps it) and returns its holder, GONE at first; callers show it while
	 * loading.
	 */
	public static View createActivityIndicator(Activity activity) {
		FrameLayout holder = new FrameLayout(activity);
		ProgressBar progressBar = new ProgressBar(activity);
		// WRAP_CONTENT with Gravity.CENTER keeps the spinner at its natural size in the middle of
		// the frame.
		holder.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The frame starts GONE. MATCH_PARENT on the decor view makes it cover the whole window,
		// title bar included, above the content.
		holder.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(holder, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return holder;
	}
}
