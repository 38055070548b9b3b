/*
 * Reuses the completed-appointment screen with its title and last status step renamed to 咨询完成. It
 * also shows read_consult_btn, which opens ReadConsultActivity with the same "bean" extra this
 * screen received.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;

/**
 * 咨询完成：a finished consultation as AppointmentCompletedActivity shows an appointment (details,
 * the remark or the evaluate button), plus its conversation in ReadConsultActivity (extra "bean").
 */
public class ConsultCompletedActivity extends AppointmentCompletedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMiddleTitle("咨询完成");
		((TextView) findViewById(R.id.appointment_status_step_4)).setText("咨询完成");
		findViewById(R.id.read_consult_btn).setVisibility(View.VISIBLE);
	}

	@Override
	@OnClick({ R.id.read_consult_btn })
	public void onClick(View v) {
		if (v.getId() == R.id.read_consult_btn) {
			Intent intent = new Intent(this, ReadConsultActivity.class);
			intent.putExtra("bean", getIntent().getSerializableExtra("bean"));
			startActivity(intent);
		}
		// Passed on so that AppointmentCompletedActivity's onClick still runs for every other
		// view.
		super.onClick(v);
	}
}
