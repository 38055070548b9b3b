/*
 * Fills the name, introduction and therapy at once from the DiseaseCategoryBean passed as "bean".
 * It then asks queryDiseases for the same id and, when the reply carries data, replaces the bean
 * and redraws through initView. The progress bar covers that single request and is hidden when it
 * answers, whatever the outcome.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

/**
 * 疾病详情：extra "bean" (DiseaseCategoryBean)，刷新自 queryDiseases
 */
public class DiseaseCategoryDetailActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.disease_name)
	private TextView nameView;
	@ViewInject(R.id.disease_introduction)
	private TextView introductionView;
	@ViewInject(R.id.disease_therapy)
	private TextView therapyView;

	private DiseaseCategoryBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_category_detail);
		ViewUtils.inject(this);
		initMiddleTitle("疾病详情");

		bean = (DiseaseCategoryBean) getIntent().getSerializableExtra("bean");
		// Drawn from the passed bean first, so the screen has content before the request returns.
		initView();
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryDiseases.htm?id=%s", bean.id), this).execute();
	}

	private void initView() {
		nameView.setText(bean.name);
		introductionView.setText(bean.introduction);
		therapyView.setText(bean.therapy);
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
			ResponseBean.DiseaseCategoryDetailResponse response = new Gson().fromJson(content,
					ResponseBean.DiseaseCategoryDetailResponse.class);
			// A reply without data, or one that fails to parse, leaves the passed bean on screen.
			if (response.data != null) {
				bean = response.data;
				initView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}
}
