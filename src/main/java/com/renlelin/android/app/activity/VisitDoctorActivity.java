package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.utils.Utils;

/**
 * 待就诊：预约详情，就诊地址与时间（extra "bean"）
 */
public class VisitDoctorActivity extends BaseActivity {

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
	@ViewInject(R.id.appointment_description)
	private TextView appointmentDescriptionView;
	@ViewInject(R.id.appointment_time)
	private TextView appointmentTimeView;
	@ViewInject(R.id.appointment_address)
	private TextView appointmentAddressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit_doctor);
		ViewUtils.inject(this);
		initMiddleTitle("等待就诊");

		AppointmentDetailBean bean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");

		step1View.setText("提交预约单");
		step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
		step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);
		step2View.setText("支付");
		step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
		step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);
		// 就诊为当前步骤
		step3View.setText("就诊");
		step3View.setBackgroundResource(R.drawable.step_orange_rectangle);
		step3TopView.setBackgroundResource(R.drawable.step_orange_triangle);
		step4View.setText("预约完成");
		step4View.setBackgroundResource(R.drawable.step_gray_1_rectange);
		step4TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);

		ImageLoader.getInstance().displayImage(bean.doctorAvatar, doctorAvatarView, Utils.getDefaultOptionsWithAvatar());
		doctorNameView.setText(String.format("%s医生", bean.doctorName));
		appointmentDateView.setText(String.format("预约时间：%s", bean.appointmentDate));
		servicePriceView.setText(String.format("预约费用：%s元", bean.servicePrice));
		appointmentDescriptionView.setText(bean.content);
		appointmentTimeView.setText(String.format("就诊时间：%s（%s）", bean.appointmentDate, bean.dayFlag == 1 ? "上午" : "下午"));
		appointmentAddressView.setText(String.format("就诊地址：%s", bean.visitAddress));
	}

	@Override
	@OnClick({ R.id.left_title_layout })
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_layout) {
			finish();
		}
		super.onClick(v);
	}
}
