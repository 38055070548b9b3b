/*
 * Shows the ask screen and routes taps on its three category rows. Only the medicine row builds an
 * intent. The oral and external rows leave it null, so the null check below starts nothing for
 * them.
 */
package com.renlelin.android.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.activity.MedicineListActivity;

public class AskFragment extends BaseFragment implements View.OnClickListener{


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_ask, container, false);
		// Injection wires the @OnClick annotation on onClick to the three row views. Without it,
		// taps never reach onClick.
		ViewUtils.inject(this, parentView);
		return parentView;
	}
	
	@Override
	@OnClick({R.id.medicine_layout, R.id.oral_layout, R.id.external_layout})
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.medicine_layout:
			intent = new Intent(getActivity(), MedicineListActivity.class);
			break;
		case R.id.oral_layout:
			break;
		case R.id.external_layout:
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
}
