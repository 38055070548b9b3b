package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlelin.android.app.R;
import com.renlelin.android.app.utils.Utils;

import java.util.ArrayList;

public class ImageListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mList = new ArrayList<String>();

	public ImageListAdapter(Context context) {
		mContext = context;
	}

	public ArrayList<String> getList() {
		return mList;
	}

	public void setList(ArrayList<String> list) {
		mList = list != null ? list : new ArrayList<String>();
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_image, parent, false);
		String bean = mList.get(position);
		ImageLoader.getInstance().displayImage(bean, (ImageView) convertView.findViewById(R.id.image), Utils.getDefaultOptions());
		return convertView;
	}
}
