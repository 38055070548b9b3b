/*
 * Lists the user's appointments or consultations in four status tabs, chosen by the serviceType
 * extra. Selecting a tab maps it to a status filter and requests the list. Tapping a row requests
 * that item's detail. getMessage tells the two replies apart by URL path: it either fills the list
 * or opens a screen chosen by the item's status and serviceType. The progress bar acts as an
 * in-flight flag, so only one list request runs at a time, and a reply for a stale tab triggers a
 * reload for the current tab. onActivityResult drops items that a child screen reports back.
 */
package com.renlelin.android.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.adapter.AppointmentListAdapter;
import com.renlelin.android.app.bean.AppointmentBean;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;

public class BaseAppointmentActivity extends BaseActivity implements TaskGet.CallBack, AdapterView.OnItemClickListener {

	@ViewInject(R.id.tab1)
	public TextView tab1View;
	
	@ViewInject(R.id.tab2)
	public TextView tab2View;
	
	@ViewInject(R.id.tab3)
	public TextView tab3View;
	
	@ViewInject(R.id.tab4)
	public TextView tab4View;
	
	@ViewInject(R.id.mListView)
	private PullToRefreshListView mListView;

	private AppointmentListAdapter mAdapter;

	/**
	 * Selected tab, 1 to 4; onCreate starts on tab 2, and selectTab maps each value to the status
	 * sent with the list request.
	 */
	public int tabIndex = 1;

	private int serviceType;
	
	/**
	 * Status filter for the current tab, a comma-separated list for tab 1; it is also compared
	 * with the status in a reply's URL to detect stale replies.
	 */
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_consult);
		
		// Defaults to 1 when the extra is absent. Here 1 selects the appointment texts and detail
		// screens and 2 the consultation ones, and the value is also sent as the serviceType query
		// parameter.
		serviceType = getIntent().getIntExtra("serviceType", 1);
		
		ViewUtils.inject(this);
		
		createProgressBar();
		
		View emptyView = getLayoutInflater().inflate(R.layout.layout_empty_view, null);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		
		// 预约
		if(serviceType == 1) {
			tab4View.setText("待支付");
			emptyText.setText("没有这一类型的预约");
		}
		// 咨询
		else {
			tab4View.setText("待付款");
			emptyText.setText("没有这一类型的咨询");
		}
		
		mAdapter = new AppointmentListAdapter(this);
		mAdapter.serviceType = serviceType;
		mListView.setAdapter(mAdapter);
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		mListView.setOnItemClickListener(this);
		
		mListView.setEmptyView(emptyView);
		
		tabIndex = 2;
		
		selectTab();
	}
	
	/**
	 * Does nothing while the progress bar is visible, that is while an earlier list request is
	 * pending; getMessage then reloads if the tab changed in the meantime. The whole list is
	 * fetched as one page of up to 1000 items, starting from the first.
	 */
	public void loadData() {
		if (mProgressBar.getVisibility() == View.GONE) {
			mProgressBar.setVisibility(View.VISIBLE);
			new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/myAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000", serviceType, status), this).execute();
		}
	}
	
	public void selectTab() {
		int orangeColor = getResources().getColor(R.color.orange);
		int whiteColor = getResources().getColor(R.color.white);

		// Every tab first gets the unselected background and orange text, so only the tab matched
		// below ends up white on a selected background.
		tab1View.setBackgroundResource(R.drawable.shape_pager_label_left);
		tab2View.setBackgroundResource(R.drawable.shape_pager_label);
		tab3View.setBackgroundResource(R.drawable.shape_pager_label);
		tab4View.setBackgroundResource(R.drawable.shape_pager_label_right);

		tab1View.setTextColor(orangeColor);
		tab2View.setTextColor(orangeColor);
		tab3View.setTextColor(orangeColor);
		tab4View.setTextColor(orangeColor);

		// Tab 1 sends status 3,4,5, tab 2 sends 2, tab 3 sends 1 and tab 4 sends 0; an index
		// outside 1 to 4 keeps the previous status and still reloads.
		switch (tabIndex) {
		case 1:
			status = "3,4,5";
			tab1View.setBackgroundResource(R.drawable.shape_pager_label_left_selected);
			tab1View.setTextColor(whiteColor);
			break;
		case 2:
			status = "2";
			tab2View.setBackgroundResource(R.drawable.shape_pager_label_selected);
			tab2View.setTextColor(whiteColor);
			break;
		case 3:
			status = "1";
			tab3View.setBackgroundResource(R.drawable.shape_pager_label_selected);
			tab3View.setTextColor(whiteColor);
			break;
		case 4:
			status = "0";
			tab4View.setBackgroundResource(R.drawable.shape_pager_label_right_selected);
			tab4View.setTextColor(whiteColor);
			break;
		}
		loadData();
	}

	@Override
	@OnClick({R.id.left_title_layout, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			tabIndex = 1;
			selectTab();
			break;
		case R.id.tab2:
			tabIndex = 2;
			selectTab();
			break;
		case R.id.tab3:
			tabIndex = 3;
			selectTab();
			break;
		case R.id.tab4:
			tabIndex = 4;
			selectTab();
			break;
		case R.id.left_title_layout:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen returns RESULT_OK with the id of an item to remove. Only the first entry
		// with that id is removed, and the loop stops right away, so the list is not iterated
		// after it changes. Any exception is printed and the list is left as it was.
		if(resultCode == Activity.RESULT_OK) {
			try {
				String id = data.getStringExtra("id");
				
				for(AppointmentBean bean : mAdapter.getList()) {
					if(TextUtils.equals(id, bean.id)) {
						mAdapter.getList().remove(bean);
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void getMessage(String url, String content) {
		// Set when a reply belongs to a tab that is no longer selected. Example: status 2 is
		// loading when tab 3 is tapped, so selectTab sets status to 1 but loadData skips the
		// request. The status-2 reply then mismatches, is discarded, and status 1 is requested
		// after the bar is hidden.
		boolean otherTab = false;
		try {
			Gson gson = new Gson();
			// Keeps the URL up to the '?' and checks which request template starts with it, so
			// replies are routed by path alone; a URL without '?' throws, and the exception is
			// only printed.
			String preUrl = url.substring(0, url.indexOf("?"));
			
			if("http://www.skinclinic.example:8080/mtp/getAppointmentDetail.htm?apptId=%s".startsWith(preUrl)) {
				ResponseBean.AppointmentDetailResponse response = gson.fromJson(content, ResponseBean.AppointmentDetailResponse.class);
				
				AppointmentDetailBean appointmentDetailBean = response.data;
				
				// Status 0 opens the payment screen for a result, whose RESULT_OK removes the item
				// in onActivityResult, and status 1 opens the confirmation screen. Status 2, 3 or
				// 4 opens a screen that depends on serviceType, and a serviceType other than 1 or
				// 2 opens nothing.
				switch(appointmentDetailBean.status) {
				case 0:		// 待支付
					Intent intent = new Intent(BaseAppointmentActivity.this, AppointmentPayActivity.class);
					intent.putExtra("bean", appointmentDetailBean);
					startActivityForResult(intent, 0);
					break;
				case 1:
					Intent mIntent = new Intent(this, AppointmentNeedConfirmActivity.class);
					mIntent.putExtra("bean", appointmentDetailBean);
					startActivity(mIntent);
					break;
				case 2:
					if(serviceType == 1) {
						Intent intent2 = new Intent(BaseAppointmentActivity.this, VisitDoctorActivity.class);
						intent2.putExtra("bean", appointmentDetailBean);
						startActivity(intent2);
					}
					else if(serviceType == 2) {
						Intent intent2 = new Intent(BaseAppointmentActivity.this, ConsultingActivity.class);
						intent2.putExtra("bean", appointmentDetailBean);
						startActivity(intent2);
					}
					
					break;
				case 3:
				case 4:
					if(serviceType == 1) {
						Intent intent3 = new Intent(BaseAppointmentActivity.this, AppointmentCompletedActivity.class);
						intent3.putExtra("bean", appointmentDetailBean);
						startActivity(intent3);
					}
					else if(serviceType == 2) {
						Intent intent3 = new Intent(BaseAppointmentActivity.this, ConsultCompletedActivity.class);
						intent3.putExtra("bean", appointmentDetailBean);
						startActivity(intent3);
					}
					break;
				}
			}
			else if("http://www.skinclinic.example:8080/mtp/myAppointmentList.htm?serviceType=%s&status=%s&fromId=0&size=1000".startsWith(preUrl)) {
				ResponseBean.AppointmentListResponse response = new Gson().fromJson(content, ResponseBean.AppointmentListResponse.class);
				if(!TextUtils.equals(Uri.parse(url).getQueryParameter("status"), status)) {
					otherTab = true; // a tab tapped while this list loaded: its own list loads next
				}
				else if(ResultUtil.isSuccess(content)) {
					mAdapter.setList(response.data);
					
					// Scrolls back to the top once the new list has replaced the old one.
					mListView.getRefreshableView().setSelection(0);
					mListView.getRefreshableView().setFooterDividersEnabled(true);
				}
				else {
					Utils.showToast(ResultUtil.getResultMsg(content));
				}
			}
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		// Runs after every reply, including ones that failed to parse, so the progress-bar gate
		// opens before the stale-tab reload below.
		mProgressBar.setVisibility(View.GONE);
		if(otherTab) {
			loadData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// the list view's header occupies position 0
			AppointmentBean appointmentBean = mAdapter.getList().get(position - 1);
			// The detail reply comes back through getMessage, which picks the next screen; a
			// position out of range throws, and the exception is printed.
			new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/getAppointmentDetail.htm?apptId=%s", appointmentBean.id), this).execute();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
}
