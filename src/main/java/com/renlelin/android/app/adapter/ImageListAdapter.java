/*
 * Shows one image per row. The list items are image urls, loaded into the row's image view through
 * the shared ImageLoader with memory and disk caching.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.R;
import com.renlelin.android.app.utils.Utils;

public class ImageListAdapter extends BaseListAdapter<String> {

	public ImageListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_image, parent, false);
		// Each item is the url string itself, and a recycled row's image view is simply given the
		// new url.
		String bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean, (ImageView) convertView.findViewById(R.id.image), Utils.getDefaultOptions());
		return convertView;
	}
}
