/*
 * Lists community questions in a pull-to-refresh list with paging. Pulling down resets fromId to
 * "0" and reloads, which replaces the list. Pulling up sets fromId to the last loaded question's
 * id and appends the next page of 20. Responses are parsed with Gson into the adapter, and the
 * refresh indicator is cleared afterwards. The title's right button opens login or question entry
 * depending on whether a user id is set, and tapping a row opens that question's detail.
 */
package com.renlelin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.http.AbStringHttpResponseListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.AddQuestionActivity;
import com.renlelin.android.app.activity.LoginActivity;
import com.renlelin.android.app.activity.QuestionDetailActivity;
import com.renlelin.android.app.adapter.QuestionListAdapter;
import com.renlelin.android.app.bean.QuestionBean;
import com.renlelin.android.app.bean.ResponseBean;

import java.util.ArrayList;

public class CommunityFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	
	private QuestionListAdapter mAdapter;
	/**
	 * Paging cursor: "0" means load the first page and replace the list; any other value means
	 * append the page that follows that id.
	 */
	private String fromId = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_community, container,
				false);
		ViewUtils.inject(this, parentView);
		return parentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		try {
			mAdapter = new QuestionListAdapter(getActivity());
			mListView.setAdapter(mAdapter);
			mListView.setOnRefreshListener(this);
			// BOTH enables pull down for refresh and pull up for the next page.
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
			mListView.setOnItemClickListener(this);
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	private void loadData() {
		if (!TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
			MyApplication.getCurrentUserId();
		}
		// fromId and the fixed page size of 20 select the page of questions returned.
		String url = String.format("http://api.clinic-service.example:8080/mtp/queryQuestionList.htm?userId=%s&fromId=%s&size=%s",
				"", fromId, "20");
		mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					Gson gson = new Gson();
					ResponseBean.QuestionListResponse response = gson.fromJson(content, ResponseBean.QuestionListResponse.class);
					ArrayList<QuestionBean> questionBeans = response.data;
					// fromId is read when the response arrives. The first load with "0" replaces
					// the adapter list. After a pull up that set fromId to, say, "57", the results
					// are appended instead.
					if (TextUtils.equals("0", fromId)) {
						mAdapter.setList(questionBeans);
					} else {
						mAdapter.getList().addAll(questionBeans);
					}
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs even when parsing threw, because the catch above swallows the error, so the
				// pull indicator never stays stuck.
				mListView.onRefreshComplete();
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish() {
				mListView.onRefreshComplete();
				super.onFinish();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fromId = "0";
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		try {
			// On an empty list getCount() - 1 is -1, so get throws and the catch ends the refresh
			// without sending a request.
			fromId = mAdapter.getList().get(mAdapter.getCount() - 1).id;
			loadData();
		} catch (Exception e) {
			mListView.onRefreshComplete();
			e.printStackTrace();
		}
	}

	@Override
	@OnClick({R.id.right_title})
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.right_title:
			// An empty current user id counts as not logged in, so asking a question first goes to
			// login.
			if (TextUtils.isEmpty(MyApplication.getCurrentUserId())) {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), AddQuestionActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The position is offset by one because the pull-to-refresh list puts its header at
			// row 0, so row 1 is the first question.
			QuestionBean questionBean = mAdapter.getList().get(position - 1);
			Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
			intent.putExtra("bean", questionBean);
			// The row position doubles as the request code for the detail result.
			startActivityForResult(intent, position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
