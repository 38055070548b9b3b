/*
 * Node in a district tree whose children are keyed by string in a HashMap, with a cached list view
 * that allows lookup by position.
 */
package com.renlelin.android.app.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class DistrictBean implements Cloneable {

	public String text;
	public String lid;
	public HashMap<String, DistrictBean> children;
	private ArrayList<DistrictBean> list;

	/**
	 * Builds the list once from the values of children and then reuses it, so the order follows
	 * HashMap iteration. children must be non-null on the first call, and later changes to it do
	 * not show in the list.
	 */
	public ArrayList<DistrictBean> getList() {
		if (list == null) {
			list = new ArrayList<DistrictBean>();
			for (String key : this.children.keySet()) {
				list.add(this.children.get(key));
			}
		}
		return list;
	}

	public DistrictBean getDistrictBeanByIndex(int index) {
		return getList().get(index);
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
