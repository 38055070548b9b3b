package com.renlelin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.RemarkBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

/**
 * 咨询完成：详情、评价（或评价按钮）、查看咨询记录（extra "bean"）
 */
public class ConsultCompletedActivity extends BaseActivity implements TaskGet.CallBack {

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

	@ViewInject(R.id.remark_title)
	private TextView remarkTitleView;
	@ViewInject(R.id.remark_none)
	private TextView remarkNoneView;
	@ViewInject(R.id.remark_content_layout)
	private View remarkContentLayoutView;
	@ViewInject(R.id.remark_avatar)
	private ImageView remarkAvatarView;
	@ViewInject(R.id.remark_name)
	private TextView remarkNameView;
	@ViewInject(R.id.remark_time)
	private TextView remarkTimeView;
	@ViewInject(R.id.remark_star_layout)
	private LinearLayout remarkStarLayoutView;
	@ViewInject(R.id.remark_content)
	private TextView remarkContentView;
	@ViewInject(R.id.evaluate_btn)
	private View evaluateBtn;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private AppointmentDetailBean mDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_completed);
		ViewUtils.inject(this);
		initMiddleTitle("咨询完成");
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");

		step1View.setText("提交咨询单");
		step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
		step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);
		step2View.setText("支付");
		step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
		step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);
		step3View.setText("医生确认");
		step3View.setBackgroundResource(R.drawable.step_gray_1_rectange);
		step3TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);
		step4View.setText("咨询完成");
		step4View.setBackgroundResource(R.drawable.step_orange_rectangle);
		step4TopView.setBackgroundResource(R.drawable.step_orange_triangle);

		mImageLoader.displayImage(mDetailBean.doctorAvatar, doctorAvatarView, Utils.getDefaultOptionsWithAvatar());
		doctorNameView.setText(String.format("%s医生", mDetailBean.doctorName));
		appointmentDateView.setText(String.format("咨询时间：%s", mDetailBean.appointmentDate));
		servicePriceView.setText(String.format("咨询费用：%s元", mDetailBean.servicePrice));
		appointmentContentView.setText(mDetailBean.content);

		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/getRemarkList.htm?apptId=%s&fromId=0&size=100",
				mDetailBean.id), this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.evaluate_btn, R.id.read_consult_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.evaluate_btn:
			Intent intent = new Intent(this, EvaluateActivity.class);
			intent.putExtra("bean", mDetailBean);
			startActivityForResult(intent, 0);
			break;
		case R.id.read_consult_btn:
			Intent readIntent = new Intent(this, ReadConsultActivity.class);
			readIntent.putExtra("bean", mDetailBean);
			startActivity(readIntent);
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.RemarkListResponse result = new Gson().fromJson(content, ResponseBean.RemarkListResponse.class);
			if (result.data.size() > 0) {
				RemarkBean remark = result.data.get(0);
				remarkTitleView.setText("评价（已评价）");
				remarkNoneView.setVisibility(View.GONE);
				evaluateBtn.setVisibility(View.GONE);
				remarkContentLayoutView.setVisibility(View.VISIBLE);
				mImageLoader.displayImage(remark.avatar, remarkAvatarView, Utils.getDefaultOptionsWithAvatar());
				remarkNameView.setText(TextUtils.isEmpty(remark.nickName) ? "匿名用户" : remark.nickName);
				remarkContentView.setText(remark.content);
				remarkTimeView.setText(AbDateUtil.getStringByFormat(remark.gmtCreateTime, "MM-dd HH:mm"));
				remarkStarLayoutView.removeAllViews();
				for (int i = 0; i < remark.score; i++) {
					ImageView star = new ImageView(this);
					star.setImageResource(R.drawable.star);
					remarkStarLayoutView.addView(star, new LinearLayout.LayoutParams(Utils.dip2px(this, 15), Utils.dip2px(this, 15)));
				}
			} else {
				evaluateBtn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}
}
