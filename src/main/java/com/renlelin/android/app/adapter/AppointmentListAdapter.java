/*
 * Shows one row per appointment: doctor name, date, status wording and price. serviceType chooses
 * whether the statuses read in appointment or in consultation terms.
 */
package com.renlelin.android.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentBean;

public class AppointmentListAdapter extends BaseListAdapter<AppointmentBean> {

	/** 1 appointment, 2 consultation: only the wording of a status differs. */
	public int serviceType = 1;
	
	public AppointmentListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_appointment, parent, false);
		// Every field of a recycled row is rebound below. A null servicePrice leaves the price
		// blank instead of showing "￥null".
		AppointmentBean bean = mList.get(position);
		((TextView) convertView.findViewById(R.id.doctor_name)).setText(bean.doctorName);
		((TextView) convertView.findViewById(R.id.appointment_date)).setText(bean.appointmentDate);
		((TextView) convertView.findViewById(R.id.appointment_status)).setText(getStatusStr(bean.status));
		((TextView) convertView.findViewById(R.id.appointment_price)).setText(bean.servicePrice == null ? "" : "￥" + bean.servicePrice);
		return convertView;
	}

	/**
	 * Maps a status code to its wording. For example, status 2 gives 待就诊 with serviceType 1 and
	 * 咨询中 with serviceType 2. Codes 3 and 4 both read 已完成, and any code outside 0 to 5 gives "".
	 */
	private String getStatusStr(int status) {
		switch (status) {
		case 0:
			return serviceType == 1 ? "待支付" : "待付款";
		case 1:
			return "待确认";
		case 2:
			return serviceType == 1 ? "待就诊" : "咨询中";
		case 3:
		case 4:
			return "已完成";
		case 5:
			return "已拒绝";
		}
		return "";
	}
}
