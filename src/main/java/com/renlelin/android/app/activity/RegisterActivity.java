/*
 * Registers a user in two steps over mAbHttpUtil. getCode asks the backend to send a validation
 * code to a checked mobile number, and toRegister submits the number, password and code. Both
 * steps use the progress bar as a busy flag, set before the request and cleared in onFinish. On
 * success, the entered number and password go back to the caller as "phoneNumber" and "password"
 * with RESULT_OK.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.Utils;

/**
 * 注册：成功后把手机号和密码交回 LoginActivity
 */
public class RegisterActivity extends BaseActivity {

	@ViewInject(R.id.mobile_input)
	private EditText mobileInput;
	@ViewInject(R.id.password_input)
	private EditText passwordInput;
	@ViewInject(R.id.code_input)
	private EditText codeInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		ViewUtils.inject(this);
		initMiddleTitle("注册");
	}

	@OnClick({ R.id.left_title_layout, R.id.getcode_btn, R.id.register_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.getcode_btn:
			getCode();
			break;
		case R.id.register_btn:
			// This busy check guards registration; getCode makes its own check.
			if (mProgressBar.getVisibility() == View.GONE) {
				toRegister();
			}
			break;
		}
		super.onClick(v);
	}

	private void getCode() {
		String mobile = mobileInput.getText().toString();
		// AbStrUtil.isMobileNo decides what counts as a mobile number; invalid input stops before
		// any request.
		if (!AbStrUtil.isMobileNo(mobile)) {
			Utils.showToast("请输入正确的手机号码");
			return;
		}
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			mAbHttpUtil.get(String.format("http://www.skinclinic.example:8080/mtp/getValidateCode.htm?mobile=%s&userType=1", mobile),
					new AbStringHttpResponseListener() {
						public void onSuccess(int statusCode, String content) {
							Utils.showToast(ResultUtil.isSuccess(content) ? "发送成功！" : "发送失败！");
							super.onSuccess(statusCode, content);
						}

						// Clears the busy flag that onClick and getCode check, so the buttons can
						// send again.
						public void onFinish() {
							mProgressBar.setVisibility(View.GONE);
							super.onFinish();
						}
					});
		}
	}

	private void toRegister() {
		// Declared final so the response listener can hand these values back to the caller.
		final String phoneNumber = mobileInput.getText().toString();
		if (!AbStrUtil.isMobileNo(phoneNumber)) {
			Utils.showToast("请输入手机号码");
			return;
		}
		final String password = passwordInput.getText().toString();
		// Length is counted in characters, and 6 to 16 inclusive passes: "12345" is rejected and
		// "123456" accepted.
		if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
			Utils.showToast("请输入6~16位密码");
			return;
		}
		String code = codeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			Utils.showToast("请输入收到的验证码");
			return;
		}

		mProgressBar.setVisibility(View.VISIBLE);
		// Only the password is URI-encoded; the number has passed isMobileNo, and the code is sent
		// as typed.
		mAbHttpUtil.get(String.format("http://www.skinclinic.example:8080/mtp/registerUser.htm?mobile=%s&password=%s&validateCode=%s&userType=1",
				phoneNumber, Uri.encode(password), code), new AbStringHttpResponseListener() {
			public void onSuccess(int statusCode, String content) {
				// The screen finishes only on success; otherwise the server's message is shown and
				// the form stays filled.
				if (ResultUtil.isSuccess(content)) {
					Utils.showToast("注册成功！");
					Intent data = new Intent();
					data.putExtra("phoneNumber", phoneNumber);
					data.putExtra("password", password);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Utils.showToast(ResultUtil.getResultMsg(content));
				}
				super.onSuccess(statusCode, content);
			}

			public void onFinish() {
				mProgressBar.setVisibility(View.GONE);
				super.onFinish();
			}
		});
	}
}
