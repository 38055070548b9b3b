package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;

public class AddQuestionActivity extends BaseActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		ViewUtils.inject(this);
	}

	/**
	 * The back arrow closes the screen, then the click is passed on to BaseActivity.onClick.
	 */
	@OnClick(R.id.left_title_layout)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		}
		super.onClick(v);
	}

}
