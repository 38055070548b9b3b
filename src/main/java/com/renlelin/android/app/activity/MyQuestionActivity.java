/*
 * Shows the signed-in user's own questions in a pull-to-refresh list that pages twenty at a time.
 * onCreate wires the adapter and listeners and loads the first page. Pulling down resets fromId to
 * "0", pulling up sets it to the last loaded question's id, and both then go through loadData. The
 * TaskGet response comes back to getMessage, which replaces or extends the adapter list depending
 * on fromId and then clears the refresh and progress indicators. Tapping a row opens
 * QuestionDetailActivity with that question.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.QuestionListAdapter;
import com.renlelin.android.app.bean.QuestionBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

/**
 * 我的问题界面
 * 
 */
public class MyQuestionActivity extends BaseActivity implements TaskGet.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView> ,AdapterView.OnItemClickListener{

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private QuestionListAdapter mAdapter;

	/**
	 * Paging cursor sent to the server: "0" means the first page, and any other value is the id of
	 * the last question already shown.
	 */
	private String fromId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_question);
		ViewUtils.inject(this);
		initMiddleTitle("我的提问");

		mAdapter = new QuestionListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnItemClickListener(this);

		loadData();
	}

	/**
	 * 数据加载
	 */
	private void loadData() {
		// The progress bar doubles as an in-flight flag: while it is visible a request is pending,
		// and further loads are skipped until getMessage hides it again.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format(
					"http://www.skinclinic.example:8080/mtp/myQuestionList.htm?fromId=%s&size=%s", fromId, "20"), this)
					.execute();
		}
	}

	@OnClick(R.id.left_title_layout)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			ResponseBean.QuestionListResponse response = new Gson().fromJson(content,
					ResponseBean.QuestionListResponse.class);
			// fromId still being "0" means this was a fresh first page, so it replaces the list;
			// otherwise the page is appended below the existing rows.
			if (TextUtils.equals("0", fromId)) {
				mAdapter.setList(response.data);
			} else {
				mAdapter.getList().addAll(response.data);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// A body that fails to parse or carries no data ends up here, and the server's message
			// is shown instead; the indicators below are still reset.
			e.printStackTrace();
			Utils.showToast(ResultUtil.getResultMsg(content));
		}

		mListView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With 20 rows the cursor becomes the id at index 19. With an empty list get(-1) throws,
		// so the catch only ends the refresh animation.
		try {
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Subtracting one maps the clicked row to the adapter list index, so row 1 is element
			// 0; an out-of-range row is swallowed by the catch.
			QuestionBean questionBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(MyQuestionActivity.this,
					QuestionDetailActivity.class);
			intent.putExtra("bean", questionBean);
			startActivityForResult(intent, position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
