/*
 * Searches doctors by the typed name, lists the results and opens a doctor's detail screen when a
 * row is tapped. The search button starts a TaskGet, and its getMessage callback replaces the
 * adapter's list. The progress bar is shown before each request and hidden in the callback, so
 * while it is visible it also keeps a second search from starting.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.DoctorListAdapter;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

import java.net.URLEncoder;

/**
 * 按姓名搜索医生
 */
public class SearchDoctorActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {

	@ViewInject(R.id.search_input)
	private EditText searchInput;
	@ViewInject(R.id.mListView)
	private ListView mListView;
	private DoctorListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_doctor);
		// This must follow setContentView, because the injected fields are looked up in the layout
		// just inflated, and the lines below use mListView.
		ViewUtils.inject(this);
		initMiddleTitle("搜索医生");

		mAdapter = new DoctorListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@OnClick({ R.id.left_title_layout, R.id.search_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.search_btn:
			// The text is trimmed, so input of only spaces counts as empty and is rejected below.
			String name = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Utils.showToast("请输入医生姓名");
				return;
			}
			// A visible bar means a request is still out, so taps are ignored until getMessage
			// hides it again.
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
				try {
					// The name is URL-encoded as UTF-8 here. Caller.encode later keeps the
					// resulting ASCII and percent signs as they are, so the name is not encoded
					// twice.
					new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/searchDoctor.htm?name=%s&fromId=0&size=20",
							URLEncoder.encode(name, "UTF-8")), this).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// A null or unparsable body throws inside this try, which leaves the previous list on
			// screen; the bar is hidden either way.
			mAdapter.setList(new Gson().fromJson(content, ResponseBean.DoctorListResponse.class).data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, DoctorDetailActivity.class);
		// position indexes the list that getMessage last set on the adapter.
		intent.putExtra("bean", mAdapter.getList().get(position));
		startActivity(intent);
	}
}
