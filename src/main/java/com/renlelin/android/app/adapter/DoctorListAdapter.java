/*
 * Shows one row per doctor, with avatar, name, professional, hospital and the disease text from
 * DoctorBean.getDiseaseStr. SearchDoctorActivity fills this adapter and reads its list back when a
 * row is tapped.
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
import com.renlelin.android.app.bean.DoctorBean;
import com.renlelin.android.app.utils.Utils;

public class DoctorListAdapter extends BaseListAdapter<DoctorBean> {

	public DoctorListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_doctor, parent, false);
		DoctorBean bean = mList.get(position);
		// The avatar options show the default avatar while loading, for an empty url and on
		// failure. A recycled row therefore shows the placeholder while loading, not the previous
		// doctor's picture.
		ImageLoader.getInstance().displayImage(bean.avatar,
				(ImageView) convertView.findViewById(R.id.doctor_avatar), Utils.getDefaultOptionsWithAvatar());
		((TextView) convertView.findViewById(R.id.doctor_name)).setText(bean.name);
		((TextView) convertView.findViewById(R.id.doctor_professional)).setText(bean.professional);
		((TextView) convertView.findViewById(R.id.doctor_hospital)).setText(bean.hospital);
		((TextView) convertView.findViewById(R.id.doctor_disease)).setText(bean.getDiseaseStr());
		return convertView;
	}
}
