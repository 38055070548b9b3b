/*
 * Reuses the appointment-confirmation screen, then retitles it, relabels its last two status steps
 * and reveals the visit time and address lines. These come from the "bean" extra, which must be
 * present.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentDetailBean;

/**
 * 待就诊：the appointment as AppointmentNeedConfirmActivity shows it, with the visit step current
 * and the visit time and address (extra "bean").
 */
public class VisitDoctorActivity extends AppointmentNeedConfirmActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMiddleTitle("等待就诊");
		AppointmentDetailBean bean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		((TextView) findViewById(R.id.appointment_status_step_3)).setText("就诊");
		((TextView) findViewById(R.id.appointment_status_step_4)).setText("预约完成");
		// dayFlag 1 reads as morning (上午); any other value, such as 2, reads as afternoon (下午).
		show(R.id.appointment_time, String.format("就诊时间：%s（%s）", bean.appointmentDate, bean.dayFlag == 1 ? "上午" : "下午"));
		show(R.id.appointment_address, String.format("就诊地址：%s", bean.visitAddress));
	}

	/**
	 * Sets the text and also makes the view VISIBLE, whatever visibility the layout gave it.
	 */
	private void show(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(TextView.VISIBLE);
	}
}
