/*
 * Shows one row per tip: the author's avatar and name, the creation time, the text and, when the
 * tip has images, the first of them. All images load through the shared ImageLoader, and avatars
 * use the default-avatar placeholder.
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
import com.renlelin.android.app.bean.ClientTipBean;
import com.renlelin.android.app.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClientTipListAdapter extends BaseListAdapter<ClientTipBean> {

	/**
	 * One minute-precision pattern is shared by every row.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	
	public ClientTipListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_client_tip, parent, false);
		ClientTipBean bean = mList.get(position);
		// The time set below reads gmtCreateTime as milliseconds since the epoch.
		ImageLoader.getInstance().displayImage(bean.avatar,
				(ImageView) convertView.findViewById(R.id.tip_avatar), Utils.getDefaultOptionsWithAvatar());
		((TextView) convertView.findViewById(R.id.tip_name)).setText(bean.userName);
		((TextView) convertView.findViewById(R.id.tip_time)).setText(TIME_FORMAT.format(new Date(bean.gmtCreateTime)));
		((TextView) convertView.findViewById(R.id.tip_content)).setText(bean.content);
		ImageView picture = (ImageView) convertView.findViewById(R.id.tip_picture);
		// A null or empty images list hides the picture. Only images.get(0) is ever shown.
		boolean hasPicture = bean.images != null && bean.images.size() > 0;
		// Visibility is set on every bind, because a recycled row may still hold the previous
		// tip's picture.
		picture.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
		if (hasPicture)
			ImageLoader.getInstance().displayImage(bean.images.get(0), picture, Utils.getDefaultOptions());
		return convertView;
	}
}
