/*
 * Lists the doctors from getMyConcernsDoctorList (the first 100 from fromId 0) in a
 * DoctorListAdapter. Tapping a row opens DoctorDetailActivity with the adapter's entry at that
 * position as "bean", the extra that screen reads. The progress bar covers the single load.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.DoctorListAdapter;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

/**
 * 我的收藏（收藏的医生）
 */
public class MyFavoriteActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {

	@ViewInject(R.id.mListView)
	private ListView mListView;
	private DoctorListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_favorite);
		ViewUtils.inject(this);
		initMiddleTitle("我的收藏");

		mAdapter = new DoctorListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet("http://www.skinclinic.example:8080/mtp/getMyConcernsDoctorList.htm?fromId=0&size=100", this).execute();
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
			// Each reply replaces the whole list; a parse failure keeps whatever the adapter
			// already held.
			mAdapter.setList(new Gson().fromJson(content, ResponseBean.DoctorListResponse.class).data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DoctorDetailActivity.class);
		// position indexes the adapter's list directly, which holds because no header views are
		// added to this ListView.
		intent.putExtra("bean", mAdapter.getList().get(position));
		startActivity(intent);
	}
}
