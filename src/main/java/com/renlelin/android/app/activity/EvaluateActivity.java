/*
 * Lets the user rate a question reply, an appointment or a client tip and sends that rating to the
 * server. onCreate takes the single Serializable "bean" extra and keeps it in whichever of the
 * three fields matches its type. Star taps, and taps on the satisfied and helpful options, update
 * score, isStatisfied and isHelpful. submit() reads those fields and the typed comment, picks the
 * endpoint for the stored bean and starts a TaskGet. The result comes back in getMessage(). The
 * progress bar stays visible while a request is running, and submit() will not start another until
 * getMessage() hides it.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.ClientTipBean;
import com.renlelin.android.app.bean.QuestionBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 评价Activity
 */
public class EvaluateActivity extends BaseActivity implements TaskGet.CallBack {
	@ViewInject(R.id.content)
	private EditText contentView;

	@ViewInject(R.id.star_1)
	private View star1View;
	@ViewInject(R.id.star_2)
	private View star2View;
	@ViewInject(R.id.star_3)
	private View star3View;
	@ViewInject(R.id.star_4)
	private View star4View;
	@ViewInject(R.id.star_5)
	private View star5View;

	/**
	 * Star rating from 1 to 5. It is changed only through setScore, which also repaints the stars,
	 * and onCreate starts it at 4.
	 */
	private int score;

	@ViewInject(R.id.isHelpful_1)
	private TextView isHelpful1View;
	@ViewInject(R.id.isHelpful_2)
	private TextView isHelpful2View;
	@ViewInject(R.id.isHelpful_3)
	private TextView isHelpful3View;

	/**
	 * Stays 0 until a helpful option is tapped, then holds 1 to 3. It is sent in whatever state it
	 * is in, so an untouched choice goes up as 0.
	 */
	private int isHelpful;

	@ViewInject(R.id.isStatisfied_1)
	private TextView isStatisfied1View;
	@ViewInject(R.id.isStatisfied_2)
	private TextView isStatisfied2View;
	@ViewInject(R.id.isStatisfied_3)
	private TextView isStatisfied3View;

	/**
	 * Same scheme as isHelpful: 0 until tapped, then 1 to 3 from selectStatisfied, and sent
	 * unchanged.
	 */
	private int isStatisfied;

	@ViewInject(R.id.right_title)
	private TextView rightTitle;

	private QuestionBean mQuestionBean;
	private AppointmentDetailBean mDetailBean;
	private ClientTipBean mClientTipBean;

	/**
	 * Index i must hold star i+1, because setScore lights stars by list position.
	 */
	private ArrayList<View> starList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		ViewUtils.inject(this);

		initMiddleTitle("评价");

		// At most one bean field is set. An extra of any other type leaves all three null, and
		// then submit() starts no request.
		Serializable serializable = getIntent().getSerializableExtra("bean");
		if (serializable instanceof AppointmentDetailBean) {
			mDetailBean = (AppointmentDetailBean) serializable;
		} else if (serializable instanceof QuestionBean) {
			mQuestionBean = (QuestionBean) serializable;
		} else if (serializable instanceof ClientTipBean) {
			mClientTipBean = (ClientTipBean) serializable;
		}

		// The list is filled only after ViewUtils.inject, because the star fields are null until
		// injection.
		starList.add(star1View);
		starList.add(star2View);
		starList.add(star3View);
		starList.add(star4View);
		starList.add(star5View);

		initView();

		// Must run after starList is filled, since setScore walks all five entries.
		setScore(4);

		rightTitle.setText("提交");
	}

	private void initView() {
		View.OnTouchListener listener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down and up both set the same score, so a tap gives the same result whichever of
				// the two events arrives.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// 点击事件
					switch (v.getId()) {
					case R.id.star_1:
						setScore(1);
						break;
					case R.id.star_2:
						setScore(2);
						break;
					case R.id.star_3:
						setScore(3);
						break;
					case R.id.star_4:
						setScore(4);
						break;
					case R.id.star_5:
						setScore(5);
						break;
					}
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		};

		star1View.setOnTouchListener(listener);
		star2View.setOnTouchListener(listener);
		star3View.setOnTouchListener(listener);
		star4View.setOnTouchListener(listener);
		star5View.setOnTouchListener(listener);

	}

	private void setScore(int score) {
		this.score = score;

		// Stars below the score are lit and the rest are grey. For example, score 3 lights indexes
		// 0 to 2 and greys out indexes 3 and 4.
		for (int i = 0; i < 5; i++) {
			View view = starList.get(i);
			if (i >= score) {
				view.setBackgroundResource(R.drawable.star_gray);
			} else {
				view.setBackgroundResource(R.drawable.star);
			}
		}
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.right_title, R.id.isStatisfied_1,
			R.id.isStatisfied_2, R.id.isStatisfied_3, R.id.isHelpful_1,
			R.id.isHelpful_2, R.id.isHelpful_3 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.right_title:
			submit();
			break;
		case R.id.isStatisfied_1:
		case R.id.isStatisfied_2:
		case R.id.isStatisfied_3:
			selectStatisfied(v.getId());
			break;
		case R.id.isHelpful_1:
		case R.id.isHelpful_2:
		case R.id.isHelpful_3:
			selectHelpful(v.getId());
			break;
		default:
			break;
		}

		// The click is also passed to the base class after the local handling.
		super.onClick(v);
	}

	/**
	 * 提交
	 */
	private void submit() {
		String content = contentView.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Utils.showToast("请输入评论");
			return;
		}
		try {
			// The comment is URL-encoded because it goes straight into a query string. If encoding
			// throws, the trimmed raw text is sent instead.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The visible progress bar serves as the in-flight flag, so repeated taps on submit send
		// only one request until getMessage() hides it.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);

			// The bean type picks the endpoint. Each endpoint orders its parameters differently,
			// but all of them send the same score, satisfied, helpful and content values.
			if (mQuestionBean != null) {
				new TaskGet(String.format(
						"http://www.skinclinic.example:8080/mtp/commentQuestionReply.htm?id=%s&score=%s&isStatisfied=%s&isHelpful=%s&content=%s",
						mQuestionBean.id, score, isStatisfied, isHelpful,
						content), this).execute();
			} else if (mDetailBean != null) {
				new TaskGet(String.format(
						"http://www.skinclinic.example:8080/mtp/submitRemark.htm?apptId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s",
						mDetailBean.id, score, content, isStatisfied,
						isHelpful), this).execute();
			} else if (mClientTipBean != null) {
				// 添加建议回复
				new TaskGet(String.format(
						"http://www.skinclinic.example:8080/mtp/addTipReply.htm?tipId=%s&score=%s&content=%s&isStatisfied=%s&isHelpful=%s",
						mClientTipBean.id, score, content, isStatisfied,
						isHelpful), this).execute();
			}
		}
	}

	/**
	 * 恢复所有状态
	 * 
	 * @param id
	 *            选择id
	 */
	private void selectStatisfied(int id) {
		int white = getResources().getColor(R.color.white);
		int orange = getResources().getColor(R.color.orange);
		
		// All three options are reset to a transparent background with orange text before one is
		// highlighted, so only the chosen option shows an orange fill.
		isStatisfied1View.setBackgroundColor(Color.TRANSPARENT);
		isStatisfied2View.setBackgroundColor(Color.TRANSPARENT);
		isStatisfied3View.setBackgroundColor(Color.TRANSPARENT);

		isStatisfied1View.setTextColor(orange);
		isStatisfied2View.setTextColor(orange);
		isStatisfied3View.setTextColor(orange);

		// An id outside the three options leaves every option cleared and keeps the previous
		// isStatisfied value.
		switch (id) {
		case R.id.isStatisfied_1:
			isStatisfied1View.setBackgroundColor(orange);
			isStatisfied1View.setTextColor(white);
			isStatisfied = 1;
			break;
		case R.id.isStatisfied_2:
			isStatisfied2View.setBackgroundColor(orange);
			isStatisfied2View.setTextColor(white);
			isStatisfied = 2;
			break;
		case R.id.isStatisfied_3:
			isStatisfied3View.setBackgroundColor(orange);
			isStatisfied3View.setTextColor(white);
			isStatisfied = 3;
			break;
		}
	}

	/**
	 * 恢复所有状态
	 * 
	 * @param id
	 *            选择id
	 */
	private void selectHelpful(int id) {
		int white = getResources().getColor(R.color.white);
		int orange = getResources().getColor(R.color.orange);
		
		// Same reset-then-highlight scheme as selectStatisfied, so only one helpful option appears
		// selected at a time.
		isHelpful1View.setBackgroundColor(Color.TRANSPARENT);
		isHelpful2View.setBackgroundColor(Color.TRANSPARENT);
		isHelpful3View.setBackgroundColor(Color.TRANSPARENT);

		isHelpful1View.setTextColor(orange);
		isHelpful2View.setTextColor(orange);
		isHelpful3View.setTextColor(orange);

		switch (id) {
		case R.id.isHelpful_1:
			isHelpful1View.setBackgroundColor(orange);
			isHelpful1View.setTextColor(white);
			isHelpful = 1;
			break;
		case R.id.isHelpful_2:
			isHelpful2View.setBackgroundColor(orange);
			isHelpful2View.setTextColor(white);
			isHelpful = 2;
			break;
		case R.id.isHelpful_3:
			isHelpful3View.setBackgroundColor(orange);
			isHelpful3View.setTextColor(white);
			isHelpful = 3;
			break;
		}
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// On success the activity returns RESULT_OK with an empty Intent and closes, so the
			// caller knows to refresh. On failure the server message is shown and the screen stays
			// open.
			if (ResultUtil.isSuccess(content)) {
				Utils.showToast("评论成功！");

				Intent data = new Intent();
				setResult(RESULT_OK, data);
				finish();
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after success, after failure and after a caught exception, so submit() always
		// becomes usable again.
		mProgressBar.setVisibility(View.GONE);
	}

}
