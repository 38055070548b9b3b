/*
 * Shows an appointment waiting for the doctor's confirmation, read from the "bean" extra. It fills
 * the doctor's avatar and name, creation time, price, description and attached images once in
 * onCreate, with no network request. The step indicator highlights the third step in orange. The
 * fourth step's label depends on the service type.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.ImageListAdapter;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.utils.Utils;
import com.renlelin.android.app.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AppointmentNeedConfirmActivity extends BaseActivity {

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
	@ViewInject(R.id.appointment_description)
	private TextView appointmentDescriptionView;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private AppointmentDetailBean mDetailBean;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_need_confirm);
		ViewUtils.inject(this);
		// The extra must be present; initView dereferences it immediately.
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra(
				"bean");

		mAdapter = new ImageListAdapter(this);
		mListView.setAdapter(mAdapter);
		initMiddleTitle("等待医生确认");
		initView();
	}

	private void initView() {
		// A null field, such as a missing images list, aborts the remaining setup inside this try
		// without closing the screen.
		try {
			step1View.setText("提交预约单");
			step1View.setBackgroundResource(R.drawable.step_gray_3_rectange);
			step1TopView.setBackgroundResource(R.drawable.step_gray_3_triangle);

			step2View.setText("支付");
			step2View.setBackgroundResource(R.drawable.step_gray_2_rectange);
			step2TopView.setBackgroundResource(R.drawable.step_gray_2_triangle);

			step3View.setText("医生确认");
			// Only step 3 is orange, marking doctor confirmation as the current stage, with the
			// earlier gray shades graded from 3 down to 1.
			step3View.setBackgroundResource(R.drawable.step_orange_rectangle);
			step3TopView.setBackgroundResource(R.drawable.step_orange_triangle);

			step4View.setBackgroundResource(R.drawable.step_gray_1_rectange);
			step4TopView.setBackgroundResource(R.drawable.step_gray_1_triangle);
			// serviceType 1 labels the last step as appointment and 2 as consultation; any other
			// value keeps the label from the layout.
			if (mDetailBean.serviceType == 1) {
				step4View.setText("预约");
			} else if (mDetailBean.serviceType == 2) {
				step4View.setText("咨询");
			}
			mImageLoader.displayImage(mDetailBean.doctorAvatar, doctorAvatarView,
					Utils.getDefaultOptionsWithAvatar());
			doctorNameView.setText(String.format("%s医生", mDetailBean.doctorName));
			// This line formats the record's creation time as MM-dd HH:mm, e.g. a creation time on
			// 5 March at 09:30 shows 03-05 09:30.
			appointmentDateView.setText(String.format("预约时间：%s",
					AbDateUtil.getStringByFormat(mDetailBean.gmtCreateTime,
							"MM-dd HH:mm")));
			servicePriceView.setText(String.format("预约费用：%s元",
					mDetailBean.servicePrice));
			appointmentDescriptionView.setText(mDetailBean.content);
			// An empty image list hides the strip; otherwise the adapter receives the list
			// directly.
			if (mDetailBean.images.size() == 0) {
				mListView.setVisibility(View.GONE);
			} else {
				mAdapter.setList(mDetailBean.images);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick({ R.id.left_title_layout, R.id.evaluate_btn,
			R.id.contact_service_btn })
	public void onClick(View v) {
		// Only the back button is handled here; taps on the other two bound views go straight to
		// the base class handler.
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;

		}
		super.onClick(v);
	}

}
