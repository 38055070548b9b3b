package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.ArticleBean;

import java.util.ArrayList;

public class ArticleListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ArticleBean> mList = new ArrayList<ArticleBean>();

	public ArticleListAdapter(Context context) {
		mContext = context;
	}

	public ArrayList<ArticleBean> getList() {
		return mList;
	}

	public void setList(ArrayList<ArticleBean> list) {
		mList = list != null ? list : new ArrayList<ArticleBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_article, parent, false);
		ArticleBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.article_title)).setText(bean.title);
		((TextView) convertView.findViewById(R.id.article_summary)).setText(bean.summary);
		return convertView;
	}
}
