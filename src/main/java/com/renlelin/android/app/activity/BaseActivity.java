/*
 * Base screen shared by the app's activities. onCreate gets an AbHttpUtil instance and builds a
 * progress indicator that starts hidden. After setting their layout, subclasses call the title
 * helpers, which look up their views with findViewById and register this activity as the click
 * listener for the title icons. Subclasses override onClick and can call canClick to ignore
 * repeated taps.
 */
package com.renlelin.android.app.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.renlelin.android.app.R;
import com.renlelin.android.app.utils.ProgressDialogUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

public class BaseActivity extends Activity implements View.OnClickListener {

	public static final String WX_LOGIN_ACTION = "com.fulishe.fulicenter.wxlogin";
	
	/**
	 * Starts hidden; the subclasses treat its visibility as a busy flag and start a guarded
	 * request only while it is GONE.
	 */
	protected View mProgressBar;
	protected AbHttpUtil mAbHttpUtil;
	
	protected TextView mLeftText, mMiddleTitle;
	protected ImageView mLeftTitle;
	protected View mRightTitle;
	
	protected static final int THUMB_SIZE = 120;
	protected IWXAPI mWeixinAPI;
	
	/**
	 * Time in milliseconds of the last click that canClick accepted; it starts at 0, so the first
	 * click always passes.
	 */
	protected long clickTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		
		createProgressBar();
	}
	
	protected void createProgressBar() {
		mProgressBar = ProgressDialogUtils.createActivityIndicator(this);
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Debounces clicks: returns false if the previous accepted click was less than a second ago.
	 */
	protected boolean canClick() {
		// A rejected tap does not update clickTime, so the one-second window counts from the last
		// accepted tap: with clickTime 5000, a tap at 5600 gives 600 and is refused, and a tap at
		// 6100 is accepted.
		if(System.currentTimeMillis() - clickTime < 1000) {
			return false;
		}
		clickTime = System.currentTimeMillis();
		return true;
	}
	
	protected void initLeftTitle(int imageResource) {
		mLeftTitle = (ImageView) findViewById(R.id.left_title);
		mLeftTitle.setImageResource(imageResource);
		mLeftTitle.setOnClickListener(this);
	}

	protected void initRightTitle(int imageResource) {
		mRightTitle = (TextView) findViewById(R.id.right_title);
		mRightTitle.setBackgroundResource(imageResource);
		mRightTitle.setOnClickListener(this);
	}
	
	protected void initLeftTitleText(String str) {
		mLeftText = (TextView) findViewById(R.id.left_title);
		mLeftText.setText(str);
	}
	
	protected void initMiddleTitle(String middle) {
		mMiddleTitle = (TextView) findViewById(R.id.middle_title);
		mMiddleTitle.setText(middle);
	}

	/**
	 * A left or right resource id of 0 or less skips that icon, so its view is left untouched and
	 * gets no listener; the middle title is always set.
	 */
	protected void initTitle(int left, String middle, int right) {
		if(left > 0)
			initLeftTitle(left);
		if(right > 0)
			initRightTitle(right);
		initMiddleTitle(middle);
	}
	
	@Override
	public void onClick(View v) {
	}
	/**
	 * Asks the input method service to hide the soft keyboard for the window that holds the given
	 * field.
	 */
	public void hideKeyboard(EditText field) {
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}
	
	public interface Callback {
		void callback();
	}
	
}
