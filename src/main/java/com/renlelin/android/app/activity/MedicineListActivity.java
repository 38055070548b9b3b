/*
 * Loads every medicine in one request (fromId 0, size 10000) with no paging. The reply is passed
 * through MedicineBean.reSortContactList, and each entry is shown as its first letter and its
 * name. The list has no item click. A failed or unparsable reply leaves the list as it was and
 * only hides the progress bar.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.BaseListAdapter;
import com.renlelin.android.app.bean.MedicineBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.TaskGet;

/**
 * 药品列表，按 MedicineBean.reSortContactList 排序，每行显示首字母和名称
 */
public class MedicineListActivity extends BaseActivity implements TaskGet.CallBack {

	@ViewInject(R.id.mListView)
	private ListView mListView;
	private BaseListAdapter<MedicineBean> mAdapter = new BaseListAdapter<MedicineBean>(this) {
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused as it is, and only its two texts are rewritten for the new
			// position.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_medicine, parent, false);
			}
			MedicineBean bean = mList.get(position);
			((TextView) view.findViewById(R.id.medicine_letter)).setText(bean.getFirstLetter());
			((TextView) view.findViewById(R.id.medicine_name)).setText(bean.name);
			return view;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_list);
		ViewUtils.inject(this);
		initMiddleTitle("药品大全");

		mListView.setAdapter(mAdapter);
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet("http://www.skinclinic.example:8080/mtp/queryMedicineList.htm?fromId=0&size=10000", this).execute();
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
			// Parsing, reordering and display happen in one expression, so an exception in any
			// step keeps the adapter's previous list.
			mAdapter.setList(MedicineBean.reSortContactList(new Gson().fromJson(content, ResponseBean.MedicineListResponse.class).data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}
}
