/*
 * Paged message list with pulls at both ends. Pulling down resets fromId to "0" and reloads from
 * the start; pulling up sets fromId to the id of the last shown message and appends the next page
 * of 20. getMessage clears the list only when fromId is "0", so one callback serves both cases.
 * The progress bar doubles as an in-flight flag that loadData checks, so only one request runs at
 * a time.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.BaseListAdapter;
import com.renlelin.android.app.bean.MessageBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

/**
 * 我的消息，分页方式同 MyQuestionActivity
 */
public class MyMessageActivity extends BaseActivity implements TaskGet.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private BaseListAdapter<MessageBean> mAdapter = new BaseListAdapter<MessageBean>(this) {
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listitem_message, parent, false);
			}
			MessageBean bean = mList.get(position);
			((TextView) view.findViewById(R.id.message_content)).setText(bean.content);
			((TextView) view.findViewById(R.id.message_time)).setText(AbDateUtil.getStringByFormat(bean.gmtCreateTime, "MM-dd HH:mm"));
			return view;
		}
	};

	/**
	 * Paging cursor: "0" for the first page, otherwise the id of the last message already listed.
	 */
	private String fromId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		ViewUtils.inject(this);
		initMiddleTitle("我的消息");

		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		loadData();
	}

	private void loadData() {
		// A pull made while a request is running sends no new request; that pull's indicator is
		// closed by the running request's reply.
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/getMessageList.htm?fromId=%s&size=%s", fromId, "20"), this).execute();
		}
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
			if (ResultUtil.isSuccess(content)) {
				ResponseBean.MessageListResponse response = new Gson().fromJson(content, ResponseBean.MessageListResponse.class);
				// Only a successful reply touches the list, so after a failure the old messages
				// stay visible.
				if (TextUtils.equals("0", fromId)) {
					mAdapter.getList().clear();
				}
				mAdapter.getList().addAll(response.data);
				mAdapter.notifyDataSetChanged();
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called for every reply, so the pull indicator always closes.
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
		// With an empty list there is no id to page from, so nothing is loaded.
		if (mAdapter.getCount() > 0) {
			// Pages by the last item's id: after 20 messages, the next request asks from the id of
			// the 20th message.
			fromId = mAdapter.getItem(mAdapter.getCount() - 1).id;
			loadData();
		}
	}
}
