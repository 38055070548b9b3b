/*
 * Chat screen for one appointment's session. History pages come from myMessage through TaskGet,
 * text is sent through send.htm, and pushed messages arrive as broadcasts on MESSAGE_ACTION. All
 * three paths feed the same TalkListAdapter list. fromId is the paging cursor: "0" loads a page
 * that replaces the list, while a pull-down sets it to the first message's msgId so the older page
 * is inserted at the top. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.renlelin.android.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.renlelin.android.app.bean.NewMessageBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.AudioPlayUtils;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

import java.net.URLEncoder;
import java.util.Collections;

/**
 * 咨询中：与医生的聊天（extra "bean"），历史消息下拉加载，发送文字，接收 MessageService 推送
 */
public class ConsultingActivity extends BaseActivity implements TaskGet.CallBack,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * A broadcast must use this action to reach messageReceiver, with the message JSON in the
	 * extra "message".
	 */
	public static final String MESSAGE_ACTION = "com.renlelin.android.app.activity.ConsultingActivity.message_receiver";

	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.chat_input)
	private EditText chatInput;

	private TalkListAdapter mAdapter;
	private AudioPlayUtils mAudioPlayUtils;
	private AppointmentDetailBean appointmentBean;
	/**
	 * Paging cursor: "0" means the first load; any other value is the msgId of the first message
	 * in the list.
	 */
	private String fromId = "0";

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				NewMessageBean bean = new Gson().fromJson(intent.getStringExtra("message"), NewMessageBean.class);
				// Messages for other sessions are dropped. The loop skips a msgId already in the
				// list, so a pushed message that a page also loaded is not shown twice; a message
				// with a null msgId is always added.
				if (bean != null && TextUtils.equals(bean.sessionId, appointmentBean.sessionId)) {
					for (NewMessageBean old : mAdapter.getList()) {
						if (bean.msgId != null && bean.msgId.equals(old.msgId)) {
							return;
						}
					}
					mAdapter.getList().add(bean);
					notifyListDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consulting);
		ViewUtils.inject(this);

		appointmentBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle(String.format("%s医生", appointmentBean.doctorName));

		mAudioPlayUtils = new AudioPlayUtils();
		mAdapter = new TalkListAdapter(this);
		// The adapter plays audio through this player, which onDestroy stops.
		mAdapter.utils.audioPlayUtils = mAudioPlayUtils;

		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(this);

		// Paired with unregisterReceiver in onDestroy; both must stay in step with the activity's
		// lifetime.
		registerReceiver(messageReceiver, new IntentFilter(MESSAGE_ACTION));
		loadData();
	}

	private void loadData() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/chat/myMessage.htm?sessionId=%s&fromId=%s&size=%s",
				appointmentBean.sessionId, fromId, "20"), this).execute();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		mAudioPlayUtils.stop();
		super.onDestroy();
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.send_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.send_btn:
			send();
			break;
		}
		super.onClick(v);
	}

	private void send() {
		String text = chatInput.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Utils.showToast("请输入内容");
			return;
		}
		try {
			mProgressBar.setVisibility(View.VISIBLE);
			// The encoded text and the send time in milliseconds travel in the query; getMessage
			// reads them back from this URL to build the local copy of the sent message.
			new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/chat/send.htm?sessionId=%s&msgType=%s&msg=%s&sendTime=%s",
					appointmentBean.sessionId, 1, URLEncoder.encode(text, "UTF-8"), System.currentTimeMillis()), this).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			// Send replies and history pages share this callback, so the URL tells them apart.
			if (url.contains("/chat/send.htm")) {
				if (ResultUtil.isSuccess(content)) {
					// The local copy is built from the request's own query rather than the reply;
					// getQueryParameter returns the text already decoded.
					Uri sent = Uri.parse(url);
					NewMessageBean bean = new NewMessageBean();
					bean.sessionId = appointmentBean.sessionId;
					bean.msgType = 1;
					bean.msg = sent.getQueryParameter("msg");
					// direction 2 and msgType 1 are the values this screen gives to messages it
					// sent itself.
					bean.direction = 2;
					bean.gmtCreateTime = Long.parseLong(sent.getQueryParameter("sendTime"));
					mAdapter.getList().add(bean);
					notifyListDataSetChanged();
					chatInput.setText("");
				} else {
					Utils.showToast(ResultUtil.getResultMsg(content));
				}
			} else {
				ResponseBean.NewMessageListResponse response = new Gson().fromJson(content,
						ResponseBean.NewMessageListResponse.class);
				// Sorted by NewMessageBean's own ordering before display, so a page is in that
				// order whatever order the server sent it in.
				Collections.sort(response.data);
				// On the first load the page replaces the list and scrolls to the end; an older
				// page is put in front of the existing messages without scrolling.
				if (TextUtils.equals("0", fromId)) {
					mAdapter.setList(response.data);
					notifyListDataSetChanged();
				} else {
					mAdapter.getList().addAll(0, response.data);
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after every reply, even one that fails to parse, so the pull indicator and the
		// progress bar are always reset.
		mListView.onRefreshComplete();
		mProgressBar.setVisibility(View.GONE);
	}

	private void notifyListDataSetChanged() {
		mAdapter.notifyDataSetChanged();
		// The selection is posted so it runs after the list lays out its new rows; selecting
		// getCount() lands on the last row.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				mListView.getRefreshableView().setSelection(mAdapter.getCount());
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With an empty list there is no msgId to page back from, so the pull ends at once.
		if (mAdapter.getList().size() == 0) {
			mListView.onRefreshComplete();
			return;
		}
		fromId = mAdapter.getList().get(0).msgId;
		loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
