/*
 * Shows one row per question: its text, the asker's nickname, the creation time and the reply
 * count.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.QuestionBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QuestionListAdapter extends BaseListAdapter<QuestionBean> {

	/**
	 * One minute-precision pattern is shared by all rows.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	
	public QuestionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_question, parent, false);
		// All four fields are rebound each call. A null or empty nickName shows as 匿名用户,
		// gmtCreateTime is read as epoch milliseconds, and a replyCount of 3 shows as "3 回复".
		QuestionBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.question_content)).setText(bean.content);
		((TextView) convertView.findViewById(R.id.question_author))
				.setText(TextUtils.isEmpty(bean.nickName) ? "匿名用户" : bean.nickName);
		((TextView) convertView.findViewById(R.id.question_time)).setText(TIME_FORMAT.format(new Date(bean.gmtCreateTime)));
		((TextView) convertView.findViewById(R.id.question_reply_count)).setText(bean.replyCount + " 回复");
		return convertView;
	}
}
