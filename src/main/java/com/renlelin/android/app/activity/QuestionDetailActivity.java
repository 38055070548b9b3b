/*
 * Shows one question, passed in as the "bean" extra, together with its replies and its remark
 * list. onCreate fills the header from the bean and fires two TaskGet requests. Both responses
 * arrive in getMessage, which tells them apart by the URL path before the query string. The reply
 * response fills one container; the remark response fills another and decides whether the evaluate
 * button is offered. Pressing evaluate opens EvaluateActivity, and a RESULT_OK coming back reloads
 * the remarks so that a new remark replaces the button. Both row builders clear their container
 * and then add an inflated row plus a one-pixel divider per item.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.renlelin.android.app.MyApplication;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.QuestionBean;
import com.renlelin.android.app.bean.RemarkBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.bean.ShareReplyBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 问题详情界面
 * 
 */
public class QuestionDetailActivity extends BaseActivity implements TaskGet.CallBack {
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	@ViewInject(R.id.share_avatar)
	private ImageView shareAvatarView;
	@ViewInject(R.id.share_name)
	private TextView shareNameView;
	@ViewInject(R.id.share_time)
	private TextView shareTimeView;
	@ViewInject(R.id.share_content)
	private TextView shareContentView;
	@ViewInject(R.id.share_reply_layout)
	private LinearLayout shareReplyLayoutView;
	@ViewInject(R.id.replyCountLayout)
	private View shareReplyCountLayout;
	@ViewInject(R.id.share_reply_remark_layout)
	private LinearLayout shareReplyRemarkLayoutView;

	/**
	 * Set once in onCreate from the intent and read by every view fill and request; the screen
	 * needs this extra, since initView dereferences it at once.
	 */
	private QuestionBean mQuestionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		ViewUtils.inject(this);
		mQuestionBean = (QuestionBean) getIntent().getSerializableExtra("bean");
		initMiddleTitle("详情");
		mOptions = Utils.getDefaultOptionsWithAvatar();

		// The header is filled before the requests start, and both requests are issued back to
		// back, so either response may arrive first.
		initView();
		getShareReplyList();
		getShareReplyRemarkList();
	}

	private void initView() {
		mImageLoader
				.displayImage(mQuestionBean.avatar, shareAvatarView, mOptions);
		shareNameView
				.setText(TextUtils.isEmpty(mQuestionBean.nickName) ? "匿名用户"
						: mQuestionBean.nickName);
		shareContentView.setText(mQuestionBean.content);
		shareTimeView.setText(AbDateUtil.getStringByFormat(
				mQuestionBean.gmtCreateTime, "MM-dd HH:mm"));
		// The reply count row is hidden on this screen.
		shareReplyCountLayout.setVisibility(View.GONE);
	}

	/**
	 * 拉取评论
	 */
	private void getShareReplyList() {
		// Both loaders show the same progress bar, and getMessage hides it after each response, so
		// it disappears when the first of the two completes.
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000", mQuestionBean.id),
				this).execute();
	}

	/**
	 * 获取共享的鉴定回复
	 */
	private void getShareReplyRemarkList() {
		mProgressBar.setVisibility(View.VISIBLE);
		new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100",
				mQuestionBean.id, ""), this).execute();
	}

	@OnClick({ R.id.left_title_layout, R.id.evaluate_btn })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.evaluate_btn:
			Intent intent = new Intent(QuestionDetailActivity.this,
					EvaluateActivity.class);
			intent.putExtra("bean", mQuestionBean);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked, so any child returning RESULT_OK triggers a remark reload;
		// EvaluateActivity is the only screen started for a result here.
		if (resultCode == RESULT_OK) {
			getShareReplyRemarkList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String content) {
		try {
			if (ResultUtil.isSuccess(content)) {
				Gson gson = new Gson();
				// Strips the query so only the endpoint path is compared. For example,
				// ".../queryQuestionReplyList.htm?id=7&fromId=0&size=1000" becomes
				// ".../queryQuestionReplyList.htm", which is a prefix of the first template only.
				// A URL without "?" makes substring throw and falls into the catch.
				String preUrl = url.substring(0, url.indexOf("?"));
				if ("http://www.skinclinic.example:8080/mtp/queryQuestionReplyList.htm?id=%s&fromId=0&size=1000".startsWith(preUrl)) {
					ResponseBean.ShareReplyBeanListResponse sharereplylist = gson.fromJson(
							content, ResponseBean.ShareReplyBeanListResponse.class);
					// With no replies the "no reply" hint stays visible and the container is left
					// untouched.
					if (sharereplylist.data.size() > 0) {
						// The remark section is revealed only when the current user asked the
						// question and at least one reply exists.
						if (TextUtils.equals(mQuestionBean.userId,
								MyApplication.getCurrentUserId())) {
							findViewById(R.id.share_reply_remark_view)
									.setVisibility(View.VISIBLE);
						}
						// 隐藏无回复提示
						findViewById(R.id.share_reply_none).setVisibility(
								View.GONE);
						initShareReplyLayout(sharereplylist.data);
					}

				} else if ("http://www.skinclinic.example:8080/mtp/queryQuestionReplyRemarkList.htm?replyId=%s&doctorId=%s&fromId=0&size=100".startsWith(preUrl)) {
					ResponseBean.RemarkListResponse shareReplyRemarkBeanListResponse = gson
							.fromJson(content, ResponseBean.RemarkListResponse.class);

					// A non-empty remark list hides the empty hint and the evaluate controls, and
					// an empty one shows them, so evaluation is offered only until a remark
					// exists.
					if (shareReplyRemarkBeanListResponse.data.size() > 0) {
						initShareReplyRemarkLayout(shareReplyRemarkBeanListResponse.data);
						findViewById(R.id.share_reply_remark_none)
								.setVisibility(View.GONE);
						findViewById(R.id.evaluate_btn).setVisibility(View.GONE);
						findViewById(R.id.evaluate_descrption).setVisibility(View.GONE);
					} else {
						findViewById(R.id.share_reply_remark_none)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.evaluate_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.evaluate_descrption).setVisibility(View.VISIBLE);
					}
				}
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}

		} catch (Exception e) {
			// Parse errors and missing data are swallowed here, and the progress bar is still
			// hidden below.
			e.printStackTrace();
		}
		mProgressBar.setVisibility(View.GONE);
	}

	/** 显示指定问题鉴定回复列表 */
	private void initShareReplyRemarkLayout(ArrayList<RemarkBean> replyList) {
		try {
			// Clearing first keeps a reload, such as the one after evaluating, from stacking a
			// second copy of the rows.
			shareReplyRemarkLayoutView.removeAllViewsInLayout();
			// Each row is followed by a View one pixel high that spans the full width and acts as
			// a divider.
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			for (int i = 0; i < replyList.size(); i++) {
				RemarkBean shareReplyBean = replyList.get(i);
				View view = getLayoutInflater().inflate(
						R.layout.listitem_remark, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView shareReplyAvatarView = (ImageView) view
						.findViewById(R.id.remark_avatar);
				TextView shareReplyNameView = (TextView) view
						.findViewById(R.id.remark_name);
				TextView shareReplyTimeView = (TextView) view
						.findViewById(R.id.remark_time);
				TextView shareReplyContentView = (TextView) view
						.findViewById(R.id.remark_content);

				// Rows reuse the avatar options set up in onCreate; an empty nickname shows the
				// anonymous label, and times use the "MM-dd HH:mm" pattern.
				mImageLoader.displayImage(shareReplyBean.avatar,
						shareReplyAvatarView, mOptions);
				shareReplyNameView
						.setText(TextUtils.isEmpty(shareReplyBean.nickName) ? "匿名用户"
								: shareReplyBean.nickName);
				shareReplyTimeView
						.setText(AbDateUtil.getStringByFormat(
								shareReplyBean.gmtCreateTime, "MM-dd HH:mm"));
				shareReplyContentView.setText(shareReplyBean.content);

				shareReplyRemarkLayoutView.addView(view);

				View line = new View(this);
				shareReplyRemarkLayoutView.addView(line, lineLayoutParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 显示指定问题回复列表 */
	private void initShareReplyLayout(ArrayList<ShareReplyBean> replyList) {
		try {

			// Same clear-then-rebuild pattern as the remark list, using the reply row layout and
			// its view ids.
			shareReplyLayoutView.removeAllViewsInLayout();
			LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 1);
			for (int i = 0; i < replyList.size(); i++) {
				ShareReplyBean shareReplyBean = replyList.get(i);
				View view = getLayoutInflater().inflate(
						R.layout.listitem_share_reply, null);
				view.setBackgroundColor(Color.WHITE);
				ImageView shareReplyAvatarView = (ImageView) view
						.findViewById(R.id.share_reply_avatar);
				TextView shareReplyNameView = (TextView) view
						.findViewById(R.id.share_reply_name);
				TextView shareReplyTimeView = (TextView) view
						.findViewById(R.id.share_reply_time);
				TextView shareReplyContentView = (TextView) view
						.findViewById(R.id.share_reply_content);

				mImageLoader.displayImage(shareReplyBean.avatar,
						shareReplyAvatarView, mOptions);
				shareReplyNameView
						.setText(TextUtils.isEmpty(shareReplyBean.nickName) ? "匿名用户"
								: shareReplyBean.nickName);
				shareReplyTimeView
						.setText(AbDateUtil.getStringByFormat(
								shareReplyBean.gmtCreateTime, "MM-dd HH:mm"));
				shareReplyContentView.setText(shareReplyBean.content);

				shareReplyLayoutView.addView(view);

				View line = new View(this);
				shareReplyLayoutView.addView(line, lineLayoutParams);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
