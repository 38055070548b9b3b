/*
 * Shows the app name from resources and the installed version name read from the package manager,
 * under the title 关于; tapping the title bar's left area closes the screen.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity {

	@ViewInject(R.id.about_name)
	private TextView nameView;
	@ViewInject(R.id.about_version)
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		ViewUtils.inject(this);
		initMiddleTitle("关于");

		nameView.setText(R.string.app_name);
		// getPackageInfo for the app's own package declares a checked exception; if it fails, the
		// version line is left unchanged and the screen still opens.
		try {
			versionView.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.left_title_layout)
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_layout) {
			finish();
		}
		super.onClick(v);
	}
}
