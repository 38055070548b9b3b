/*
 * Shows one row per article, with its title and summary. listitem_article is inflated only when
 * the list has no recycled row to reuse.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.ArticleBean;

public class ArticleListAdapter extends BaseListAdapter<ArticleBean> {

	public ArticleListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_article, parent, false);
		// Both text fields are overwritten on every call, so a recycled row keeps no text from an
		// earlier article.
		ArticleBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.article_title)).setText(bean.title);
		((TextView) convertView.findViewById(R.id.article_summary)).setText(bean.summary);
		return convertView;
	}
}
