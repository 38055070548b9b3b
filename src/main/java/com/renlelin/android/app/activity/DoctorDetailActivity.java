/*
 * Shows a doctor from the DoctorBean passed as "bean" and starts two TaskGet requests at once. One
 * refreshes the doctor from queryDoctorDetail; the other fetches up to 100 remarks from
 * getRemarkList. Both answer through getMessage, which tells them apart by URL, and the replies
 * may arrive in either order. The progress bar is shown once and hidden after each reply.
 */
package com.renlelin.android.app.activity;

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
import com.renlelin.android.app.bean.DoctorBean;
import com.renlelin.android.app.bean.RemarkBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

/**
 * 医生详情：extra "bean" (DoctorBean)，刷新自 queryDoctorDetail，评论来自 getRemarkList
 */
public class DoctorDetailActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.doctor_avatar)
	private ImageView avatarView;
	@ViewInject(R.id.doctor_name)
	private TextView nameView;
	@ViewInject(R.id.doctor_professional)
	private TextView professionalView;
	@ViewInject(R.id.doctor_hospital)
	private TextView hospitalView;
	@ViewInject(R.id.doctor_branch)
	private TextView branchView;
	@ViewInject(R.id.doctor_description)
	private TextView descriptionView;
	@ViewInject(R.id.doctor_disease)
	private TextView diseaseView;
	@ViewInject(R.id.service_price)
	private TextView servicePriceView;
	@ViewInject(R.id.consult_price)
	private TextView consultPriceView;
	@ViewInject(R.id.remark_none)
	private TextView remarkNoneView;
	@ViewInject(R.id.remark_list)
	private LinearLayout remarkListView;

	private DoctorBean doctorBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		ViewUtils.inject(this);
		initMiddleTitle("医生详情");

		doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
		// Drawn from the passed bean first, so the header has content before either reply.
		initView();
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryDoctorDetail.htm?userId=%s", doctorBean.userId), this).execute();
		// Uses the same userId as the detail request; fromId=0 with size=100 fetches a single page
		// from the start.
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/getRemarkList.htm?doctorId=%s&fromId=0&size=100", doctorBean.userId), this).execute();
	}

	private void initView() {
		ImageLoader.getInstance().displayImage(doctorBean.avatar, avatarView, Utils.getDefaultOptionsWithAvatar());
		nameView.setText(doctorBean.name);
		professionalView.setText(doctorBean.professional);
		hospitalView.setText(doctorBean.hospital);
		branchView.setText(doctorBean.branch);
		descriptionView.setText(doctorBean.description);
		diseaseView.setText(doctorBean.getDiseaseStr());
		servicePriceView.setText(String.format("预约费用：%s元", doctorBean.getServicePriceStr()));
		consultPriceView.setText(String.format("咨询费用：%s元", doctorBean.getConsultPriceStr()));
	}

	@OnClick(R.id.left_title_layout)
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.left_title_layout) {
			finish();
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			Gson gson = new Gson();
			// Any URL other than queryDoctorDetail is treated as the remark list.
			if (url.contains("/queryDoctorDetail.htm")) {
				ResponseBean.DoctorDetailResponse response = gson.fromJson(content, ResponseBean.DoctorDetailResponse.class);
				// A reply without data keeps the doctor already shown.
				if (response.data != null) {
					doctorBean = response.data;
					initView();
				}
			} else {
				ResponseBean.RemarkListResponse response = gson.fromJson(content, ResponseBean.RemarkListResponse.class);
				// With zero remarks the remark_none label shows and the list stays empty.
				remarkNoneView.setVisibility(response.data.size() > 0 ? View.GONE : View.VISIBLE);
				// Cleared before refilling, so a repeated reply does not add rows twice.
				remarkListView.removeAllViews();
				for (RemarkBean remark : response.data) {
					// Inflated with a null parent, so the row root's XML layout parameters are
					// dropped and the LinearLayout supplies default ones in addView.
					View view = getLayoutInflater().inflate(R.layout.listitem_remark, null);
					ImageLoader.getInstance().displayImage(remark.avatar, (ImageView) view.findViewById(R.id.remark_avatar),
							Utils.getDefaultOptionsWithAvatar());
					((TextView) view.findViewById(R.id.remark_name)).setText(TextUtils.isEmpty(remark.nickName) ? "匿名用户" : remark.nickName);
					((TextView) view.findViewById(R.id.remark_time)).setText(AbDateUtil.getStringByFormat(remark.gmtCreateTime, "MM-dd HH:mm"));
					((TextView) view.findViewById(R.id.remark_content)).setText(remark.content);
					// Each star is 15dp square, and the score sets how many are added: a score of
					// 4 adds four stars, and 0 or less adds none. A row with no star container
					// skips the loop.
					LinearLayout stars = (LinearLayout) view.findViewById(R.id.remark_star_layout);
					for (int i = 0; stars != null && i < remark.score; i++) {
						ImageView star = new ImageView(this);
						star.setImageResource(R.drawable.star);
						stars.addView(star, new LinearLayout.LayoutParams(Utils.dip2px(this, 15), Utils.dip2px(this, 15)));
					}
					remarkListView.addView(view);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}
}
