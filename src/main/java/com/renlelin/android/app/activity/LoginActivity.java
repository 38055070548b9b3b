/*
 * Logs a user in with a phone number and password. It can also open registration or password reset
 * and act on what those screens return. toLogin() checks the input, shows the progress bar and
 * sends a GET request through the inherited mAbHttpUtil. On success it saves the returned user,
 * with its token and the entered password, through MyApplication.setUserInfo, and the saved
 * password is what MainActivity uses to log in again later. onFinish hides the progress bar
 * whatever the outcome.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.UserInfoBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.Utils;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.mobile_input)
	private EditText mobileInput;

	@ViewInject(R.id.password_input)
	private EditText passwordInput;

	/**
	 * Request codes. onActivityResult uses them to tell a finished registration from a finished
	 * password reset.
	 */
	public static final int REQUEST_REGISTER = 1;
	public static final int REQUEST_PASSWORD_RESET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);

		initMiddleTitle("登录皮大夫");
		initLeftTitleText("取消");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				// Registration returns both the phone number and the password, so the user is
				// logged in straight away without retyping them.
				case REQUEST_REGISTER: {
					String userName = data.getStringExtra("phoneNumber");
					String password = data.getStringExtra("password");

					toLogin(userName, password);
				}
					break;
				// Password reset returns only the phone number, which is filled in so the user
				// types just the new password.
				case REQUEST_PASSWORD_RESET: {
					String userName = data.getStringExtra("phoneNumber");
					mobileInput.setText(userName);
				}
					break;
				}

			} catch (Exception e) {
				// A null data Intent fails on getStringExtra and is swallowed here, so the screen
				// stays as it was.
				e.printStackTrace();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void toLogin(final String userName, final String password) {
		if (TextUtils.isEmpty(userName)) {
			Utils.showToast("请输入手机号码");
			return;
		}

		// The number must start with "1" and be exactly 11 characters. For example, "13800000000"
		// passes, while "23800000000" or a 10-digit number is rejected.
		if (userName.startsWith("1") && userName.length() == 11) {
		} else {
			Utils.showToast("请输入正确手机号码");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			Utils.showToast("请输入密码");
			return;
		}

		mProgressBar.setVisibility(View.VISIBLE);

		// Only the password is encoded. The user name has already passed the format check above.
		String url = String.format(
				"http://www.skinclinic.example:8080/mtp/loginUser.htm?userName=%s&password=%s&apnsToken=%s&userType=1",
				userName, Uri.encode(password), "");
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					if (ResultUtil.isSuccess(content)) {
						Gson gson = new Gson();

						ResponseBean.UserLoginResponse mUserBean = gson
								.fromJson(content,
										ResponseBean.UserLoginResponse.class);

						if (mUserBean.data != null) {
							// The token sits at the root of the response and is copied onto the
							// user object. The password is taken from the input because the saved
							// object is later used to log in again.
							mUserBean.data.token = mUserBean.token;
							mUserBean.data.password = password;
							MyApplication.setUserInfo(mUserBean.data);
							Utils.showToast("登录成功！");
							// If data is null the screen stays open and no message is shown.
							finish();
						}

					} else {
						Utils.showToast(ResultUtil.getResultMsg(content));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish() {
				// onFinish hides the progress bar after both success and failure, which lets the
				// login button work again.
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}

	@Override
	@OnClick({ R.id.left_title, R.id.register_btn, R.id.password_reset_btn,
			R.id.login_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title:
			finish();
			break;
		case R.id.register_btn: {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, REQUEST_REGISTER);
		}
			break;
		case R.id.password_reset_btn: {
			Intent intent = new Intent(this, PasswordResetActivity.class);
			startActivityForResult(intent, REQUEST_PASSWORD_RESET);
		}
			break;
		case R.id.login_btn:
			// The visible progress bar marks a login already in progress, so the button does
			// nothing until that request finishes.
			if (mProgressBar.getVisibility() == View.GONE) {
				String userName = mobileInput.getText().toString();
				String password = passwordInput.getText().toString();
				toLogin(userName, password);
			}
			break;
		}

		super.onClick(v);
	}
}
