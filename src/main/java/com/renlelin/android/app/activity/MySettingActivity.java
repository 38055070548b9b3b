/*
 * Settings screen that routes to the profile, the about page or login, and handles sign-out.
 * Signing out clears the MessageService running flag and the stored user, broadcasts a "quit"
 * action to MainActivity's receiver and closes this screen.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.service.MessageService;

/**
 * 设置界面
 * 
 */
public class MySettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_setting);
		ViewUtils.inject(this);
		initMiddleTitle("设置");
	}

	@OnClick({ R.id.left_title_layout, R.id.user_detail_layout,
			R.id.user_about_layout, R.id.quit_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;

		case R.id.user_detail_layout:
			// With no stored user info the profile entry opens the login screen instead of the
			// user details.
			Intent intent = new Intent(MySettingActivity.this, MyApplication
					.getUserInfo() == null ? LoginActivity.class : UserInfoActivity.class);
			startActivity(intent);
			break;

		case R.id.user_about_layout:
			Intent intent2 = new Intent(MySettingActivity.this,
					AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.quit_btn:
			// 用户主动退出操作
			MessageService.isRunning = false;
			MyApplication.setUserInfo(null);

			// 告知MainActivity退出了
			Intent quitIntent = new Intent(MainActivity.MAIN_ACTION_RECEIVER);
            quitIntent.putExtra("action", "quit");
			sendBroadcast(quitIntent);
			
			finish();
			break;

		default:
			break;
		}
		// Runs after every case, including after finish() has been called for back and quit.
		super.onClick(v);
	}

}
