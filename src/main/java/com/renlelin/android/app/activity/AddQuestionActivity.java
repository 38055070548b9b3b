/*
 * Lets the user type a question and submit it to the server as an encoded GET parameter. The title
 * bar's right text is turned into the submit button. The inherited progress bar shows while a
 * request is in flight, and the response callback either closes the screen or shows the server's
 * message.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

import java.net.URLEncoder;

public class AddQuestionActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.question_content)
	private EditText contentView;
	@ViewInject(R.id.right_title)
	private TextView rightTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		ViewUtils.inject(this);
		initMiddleTitle("提问");
		rightTitle.setText("提交");
	}

	@OnClick({ R.id.left_title_layout, R.id.right_title })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			String content = contentView.getText().toString().trim();
			// Input is trimmed first, so whitespace-only text counts as empty and no request is
			// sent.
			if (TextUtils.isEmpty(content)) {
				Utils.showToast("请输入问题内容");
				return;
			}
			// A visible progress bar means a request is already pending; repeated taps are ignored
			// until getMessage hides it again.
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
				try {
					// The content is URL-encoded as UTF-8 so Chinese text and symbols like &
					// survive as one query value.
					new TaskGet("http://www.skinclinic.example:8080/mtp/addQuestion.htm?content="
							+ URLEncoder.encode(content, "UTF-8"), this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		// On success the screen closes; on failure the server's message is shown and the user can
		// edit and retry.
		if (ResultUtil.isSuccess(content)) {
			Utils.showToast("提交成功！");
			finish();
		} else {
			Utils.showToast(ResultUtil.getResultMsg(content));
		}
		mProgressBar.setVisibility(View.GONE);
	}

}
