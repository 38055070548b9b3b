/*
 * Base for the app's fragments. On creation it takes the shared HTTP helper, builds a progress
 * indicator for the host activity, and prepares image display options that subclasses use.
 * Subclasses assign parentView in onCreateView.
 */
package com.renlelin.android.app.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ab.http.AbHttpUtil;
import com.renlelin.android.app.utils.ProgressDialogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseFragment extends Fragment {
	/**
	 * Set by subclasses when they inflate their layout; the base class never assigns it.
	 */
	protected View parentView;
	public AbHttpUtil mAbHttpUtil;
	public View mProgressBar;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbHttpUtil = AbHttpUtil.getInstance(getActivity());
		mProgressBar = ProgressDialogUtils.createActivityIndicator(getActivity());
		// Images are cached in memory and on disc and decoded as RGB_565, two bytes per pixel
		// instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

}
