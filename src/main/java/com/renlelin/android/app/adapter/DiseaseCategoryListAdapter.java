/*
 * Shows one row per disease category: its icon, loaded and cached through the shared ImageLoader,
 * and its name.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.DiseaseCategoryBean;
import com.renlelin.android.app.utils.Utils;

public class DiseaseCategoryListAdapter extends BaseListAdapter<DiseaseCategoryBean> {

	public DiseaseCategoryListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none can be reused; the icon and the name are rebound on
		// every call.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_disease_category, parent, false);
		DiseaseCategoryBean bean = mList.get(position);
		// Uses the plain options, without the avatar placeholder that the people lists use.
		ImageLoader.getInstance().displayImage(bean.icon,
				(ImageView) convertView.findViewById(R.id.category_icon), Utils.getDefaultOptions());
		((TextView) convertView.findViewById(R.id.category_name)).setText(bean.name);
		return convertView;
	}
}
