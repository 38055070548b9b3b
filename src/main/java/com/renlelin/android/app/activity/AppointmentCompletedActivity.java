/*
 * Shows a finished appointment passed in as the "bean" extra and loads its reviews. initView fills
 * the doctor, time, price, address and attached images, and marks the fourth step as the current
 * one. loadData requests the review list; getMessage either shows the first review with a star row
 * or reveals the evaluate button. The evaluate button opens EvaluateActivity for a result, and an
 * OK result triggers loadData again. The layout therefore refreshes to the reviewed state without
 * leaving the screen.
 */
package com.renlelin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.ImageListAdapter;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.RemarkBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;
import com.renlelin.android.app.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppointmentCompletedActivity extends BaseActivity implements
		TaskGet.CallBack {

	private ImageListAdapter mAdapter;

	@ViewInject(R.id.mListView)
	private HorizontalListView mListView;

	@ViewInject(R.id.appointment_status_step_1)
	private TextView step1View;
	@ViewInject(R.id.appointment_status_step_1_top)
	private View step1TopView;
	@ViewInject(R.id.appointment_status_step_2)
	private TextView step2View;
	@ViewInject(R.id.appointment_status_step_2_top)
	private View step2TopView;
	@ViewInject(R.id.appointment_status_step_3)
	private TextView step3View;
	@ViewInject(R.id.appointment_status_step_3_top)
	private View step3TopView;
	@ViewInject(R.id.appointment_status_step_4)
	private TextView step4View;
	@ViewInject(R.id.appointment_status_step_4_top)
	private View step4TopView;
	@ViewInject(R.id.doctor_name)
	private TextView doctorNameView;
	@ViewInject(R.id.doctor_avatar)
	private ImageView doctorAvatarView;
	@ViewInject(R.id.appointment_date)
	private TextView appointmentDateView;

	@ViewInject(R.id.service_price)
	private TextView servicePriceView;
	@ViewInject(R.id.appointment_content)
	private TextView appointmentContentView;
	@ViewInject(R.id.appointment_time)
	private TextView appointmentTimeView;
	@ViewInject(R.id.appointment_address)
	private TextView appointmentAddressView;

	@ViewInject(R.id.remark_content)
	private TextView remarkContentView;
	@ViewInject(R.id.remark_avatar)
	private ImageView remarkAvatarView;
	@ViewInject(R.id.remark_name)
	private TextView remarkNameView;
	@ViewInject(R.id.remark_time)
	private TextView remarkTimeView;
	@ViewInject(R.id.remark_star_layout)
	private LinearLayout remarkStarLayoutView;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private AppointmentDetailBean mDetailBean;

	@ViewInject(R.id.remark_title)
	private TextView remarkTitleView;
	@ViewInject(R.id.remark_content_layout)
	private View remarkContentLayoutView;
	@ViewInject(R.id.remark_none)
	private TextView remarkNoneView;
	@ViewInject(R.id.evaluate_btn)
	private Button evaluateBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_completed);
		ViewUtils.inject(this);
		// The appointment must arrive as a Serializable extra; initView and loadData both
		// dereference it.
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra(
				"bean");
		initMiddleTitle("完成");

		mAdapter = new ImageListAdapter(this);
		mListView.setAdapter(mAdapter);

		initView();
		loadData();
	}

	/**
	 * Requests up to 100 reviews for this appointment starting from offset 0; only the first one
	 * returned is displayed.
	 */
	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format(
				"http://www.clinic-api.example:8080/mtp/getRemarkList.htm?apptId=%s&fromId=0&size=100",
				mDetailBean.id), this).execute();
	}

	private void initView() {
		// Everything sits in one try block, so a null field, such as a missing images list, stops
		// the remaining setup while the screen stays open.
		try {
			step1View.setText("提交预约单");
			step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
			step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);

			step2View.setText("支付");
			step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
			step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);

			step3View.setText("医生确认");
			step3View.setBackgroundResource(R.drawable.step_gray_1_rectange);
			step3TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);

			// Steps 1 to 3 use gray shades and step 4 uses orange, marking completion as the
			// current stage.
			step4View.setBackgroundResource(R.drawable.step_orange_rectangle);
			step4View.setText("预约完成");
			step4TopView.setBackgroundResource(R.drawable.step_orange_triangle);

			mImageLoader.displayImage(mDetailBean.doctorAvatar, doctorAvatarView,
					Utils.getDefaultOptionsWithAvatar());
			doctorNameView.setText(String.format("%s医生", mDetailBean.doctorName));
			appointmentDateView.setText(String.format("预约时间：%s",
					mDetailBean.appointmentDate));
			servicePriceView.setText(String.format("预约费用：%s元",
					mDetailBean.servicePrice));

			appointmentContentView.setText(mDetailBean.content);
			// dayFlag 1 shows the morning label and any other value the afternoon label, e.g. a
			// date with dayFlag 2 renders as the date followed by the afternoon label in
			// parentheses.
			appointmentTimeView.setText(String.format("%s（%s）",
					mDetailBean.appointmentDate,
					mDetailBean.dayFlag == 1 ? "上午" : "下午"));
			appointmentAddressView.setText(mDetailBean.hospName + " "
					+ mDetailBean.branchName);

			// With no images the horizontal strip is hidden rather than left as an empty gap.
			if (mDetailBean.images.size() == 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mAdapter.setList(mDetailBean.images);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads, so backing out of the evaluation screen without submitting
		// leaves the view unchanged.
		if (resultCode == Activity.RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@OnClick({ R.id.left_title_layout, R.id.evaluate_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.evaluate_btn: {
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("bean", mDetailBean);
			startActivityForResult(intent, 0);
		}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.RemarkListResponse result = new Gson().fromJson(content,
					ResponseBean.RemarkListResponse.class);
			// Any review at all counts as evaluated: the button is hidden so the appointment
			// cannot be reviewed twice from here.
			if (result.data.size() > 0) {
				remarkTitleView.setText("评价（已评价）");
				remarkNoneView.setVisibility(View.GONE);
				evaluateBtn.setVisibility(View.GONE);
				remarkContentLayoutView.setVisibility(View.VISIBLE);

				RemarkBean remark = result.data.get(0);
				mImageLoader.displayImage(remark.avatar, remarkAvatarView,
						Utils.getDefaultOptionsWithAvatar());
				remarkNameView
						.setText(TextUtils.isEmpty(remark.nickName) ? "匿名用户"
								: remark.nickName);
				remarkContentView.setText(remark.content);
				remarkTimeView.setText(AbDateUtil.getStringByFormat(
						remark.gmtCreateTime, "MM-dd HH:mm"));

				// Clearing old stars first keeps a reload after evaluating from appending a second
				// row.
				remarkStarLayoutView.removeAllViewsInLayout();
				// One 15dp star is added per score point, e.g. a score of 4 yields four stars and
				// a score of 0 yields none.
				for (int i = 0; i < remark.score; i++) {
					ImageView star = new ImageView(this);
					star.setImageResource(R.drawable.star);
					remarkStarLayoutView.addView(star,
							new LinearLayout.LayoutParams(Utils.dip2px(this, 15), Utils
									.dip2px(this, 15)));
					remarkContentLayoutView.setBackgroundColor(Color.WHITE);
				}
			} else {
				// Without reviews only the button is shown; the placeholder and review layout keep
				// their layout-defined visibility.
				evaluateBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The progress bar is hidden even when parsing fails, so a bad response leaves the
		// previous state without a stuck spinner.
		mProgressBar.setVisibility(View.GONE);
	}

}
