/*
 * Shows the chat history of one consultation session, taken from the AppointmentDetailBean passed
 * as "bean", twenty messages per request. The first load uses fromId "0", replaces the list and
 * scrolls to its end. Pulling down sets fromId to the first loaded msgId and inserts the returned
 * page above the current rows. Responses come back through getMessage, which sorts each page
 * before merging it. A single AudioPlayUtils is shared with the adapter's rows and is stopped when
 * the screen is destroyed.
 */
package com.renlelin.android.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.TalkListAdapter;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.AudioPlayUtils;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

import java.util.Collections;

/**
 * 阅读咨询界面 （医生在线交流界面）
 */
public class ReadConsultActivity extends BaseActivity implements TaskGet.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	private TalkListAdapter mAdapter;
	private AudioPlayUtils mAudioPlayUtils;

	private AppointmentDetailBean appointmentBean;

	/**
	 * Paging cursor: "0" requests the first page; any other value is the msgId at the top of the
	 * current list.
	 */
	private String fromId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_consult);
		ViewUtils.inject(this);

		appointmentBean = (AppointmentDetailBean) getIntent()
				.getSerializableExtra("bean");
		initMiddleTitle(String.format("%s 医生", appointmentBean.doctorName));

		mAudioPlayUtils = new AudioPlayUtils();

		mAdapter = new TalkListAdapter(this);
		// The adapter's rows play audio through this same instance, so onDestroy can stop whatever
		// is playing.
		mAdapter.utils.audioPlayUtils = mAudioPlayUtils;
		
		mListView.setAdapter(mAdapter);
		// Only pulling from the top is enabled, so the empty onPullUpToRefresh has no work to do.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);

		loadData();
	}

	/**
	 * 数据加载 拉取聊天列表
	 */
	private void loadData() {
		new TaskGet(String.format(
				"http://www.skinclinic.example:8080/mtp/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s", appointmentBean.sessionId, fromId,
				"20"), this).execute();
	}

	@Override
	protected void onDestroy() {
		mAudioPlayUtils.stop();
		super.onDestroy();
	}

	@OnClick({ R.id.left_title_layout })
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
		// The parsed page is sorted by its elements' own ordering before merging, and fromId then
		// decides whether it replaces the list or is inserted at the top.
		try {
			// 拉取聊天列表
			ResponseBean.NewMessageListResponse response = new Gson().fromJson(content,
					ResponseBean.NewMessageListResponse.class);
			// 排序
			Collections.sort(response.data);
			if (TextUtils.equals("0", fromId)) {
				mAdapter.setList(response.data);
				notifyListDataSetChanged();
			} else {
				// The new page goes in at index 0, keeping the previously loaded rows below it.
				mAdapter.getList().addAll(0, response.data);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Parse failures show the server's message, and the refresh indicator is still
			// completed below.
			Utils.showToast(ResultUtil.getResultMsg(content));
		}
		mListView.onRefreshComplete();
	}

	public void notifyListDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// Posting defers the selection until the list has handled the data change, so it lands at
		// the end of the new rows.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.getRefreshableView().setSelection(mAdapter.getCount());
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		try {
			// With an empty list get(0) throws, and the catch just ends the refresh.
			fromId = mAdapter.getList().get(0).msgId;
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
