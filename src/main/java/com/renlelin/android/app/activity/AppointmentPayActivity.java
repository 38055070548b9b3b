/*
 * Shows the appointment passed as extra "bean" (doctor, time and fee). The pay button asks the
 * backend for a payment order through TaskGet. getMessage turns a successful reply into a WeChat
 * PayReq and sends it through the inherited mWeixinAPI. onResp receives the payment result and, on
 * ERR_OK, hands RESULT_OK with the appointment id back to the caller. The progress bar doubles as
 * a busy flag: it is shown when the order request starts and hidden when any reply arrives.
 */
package com.renlelin.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.renlelin.android.app.R;
import com.renlelin.android.app.bean.AppointmentDetailBean;
import com.renlelin.android.app.bean.PayInfoBean;
import com.renlelin.android.app.bean.ResponseBean;
import com.renlelin.android.app.utils.ResultUtil;
import com.renlelin.android.app.utils.TaskGet;
import com.renlelin.android.app.utils.Utils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 待支付：向后台下单（payRequest），交给微信支付；支付成功返回 RESULT_OK 与预约 id
 */
public class AppointmentPayActivity extends BaseActivity implements TaskGet.CallBack, IWXAPIEventHandler {

	private static final String APP_ID = "wx_renlelin_app";

	@ViewInject(R.id.doctor_name)
	private TextView doctorNameView;
	@ViewInject(R.id.appointment_date)
	private TextView appointmentDateView;
	@ViewInject(R.id.service_price)
	private TextView servicePriceView;
	@ViewInject(R.id.pay_status)
	private TextView payStatusView;

	private AppointmentDetailBean mDetailBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_pay);
		ViewUtils.inject(this);
		initMiddleTitle("支付");
		mWeixinAPI = WXAPIFactory.createWXAPI(this, APP_ID);

		// The caller must supply an AppointmentDetailBean under "bean"; every line below and the
		// pay request read from it.
		mDetailBean = (AppointmentDetailBean) getIntent().getSerializableExtra("bean");
		doctorNameView.setText(String.format("%s医生", mDetailBean.doctorName));
		appointmentDateView.setText(String.format("预约时间：%s", mDetailBean.appointmentDate));
		servicePriceView.setText(String.format("预约费用：%s元", mDetailBean.servicePrice));
	}

	@Override
	@OnClick({ R.id.left_title_layout, R.id.pay_btn })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_title_layout:
			finish();
			break;
		case R.id.pay_btn:
			// A request starts only while the progress bar is hidden, so repeated taps before the
			// reply arrives do not place a second order.
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
				// payType 2：微信APP
				new TaskGet(String.format("http://www.skinclinic.example:8080/mtp/payRequest.htm?payType=%s&payAmount=%s&payChannel=%s&serviceId=%s",
						2, mDetailBean.servicePrice, 2, mDetailBean.id), this).execute();
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void getMessage(String url, String content) {
		// Hidden first, so the pay button works again whether the reply succeeds, fails or cannot
		// be parsed.
		mProgressBar.setVisibility(View.GONE);
		try {
			if (ResultUtil.isSuccess(content)) {
				// The reply's PayInfoBean fields are copied one to one onto the PayReq fields
				// below; packageValue is the only fixed value the request carries.
				PayInfoBean info = new Gson().fromJson(content, ResponseBean.PayInfoResponse.class).data;
				PayReq req = new PayReq();
				req.appId = APP_ID;
				req.partnerId = info.sellerId;
				req.prepayId = info.payId;
				req.nonceStr = info.notifyId;
				req.timeStamp = String.valueOf(info.gmtCreateTime);
				req.packageValue = "Sign=WXPay";
				req.sign = info.id;
				mWeixinAPI.sendReq(req, this);
			} else {
				Utils.showToast(ResultUtil.getResultMsg(content));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResp(PayResp resp) {
		// Only ERR_OK counts as paid; any other code keeps the screen open with 支付未完成, so the user
		// can tap pay again.
		if (resp.errCode == PayResp.ERR_OK) {
			payStatusView.setText("已支付");
			Intent data = new Intent();
			data.putExtra("id", mDetailBean.id);
			setResult(RESULT_OK, data);
			finish();
		} else {
			payStatusView.setText("支付未完成");
			Utils.showToast("支付未完成");
		}
	}
}
