/*
 * Keeps one list for the concrete adapters and answers count, item and id from it, the id being
 * the position itself.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The list the screens read and replace through getList/setList; subclasses only make the rows.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<T> mList = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it reach the rows only
	 * after notifyDataSetChanged.
	 */
	public ArrayList<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		// A null list becomes an empty one, so getCount and getView never see null.
		mList = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
