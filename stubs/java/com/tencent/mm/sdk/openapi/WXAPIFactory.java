// Billing stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves (and whose payment
// can't be had here): it pays nothing and answers unpaid unless a test calls WXAPIFactory.answerPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static volatile boolean answerPaid;

	/** Test-only: makes the following answers paid (true) or unpaid (false, the default). */
	public static void answerPaidForTest(boolean paid) {
		answerPaid = paid;
	}

	/**
	 * This ignores context, appId and every field of req, where the SDK hands the request to the
	 * WeChat app.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public void sendReq(PayReq req, final IWXAPIEventHandler handler) {
				final PayResp resp = new PayResp(answerPaid ? PayResp.ERR_OK : PayResp.ERR_UNPAID);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.onResp(resp);
					}
				});
			}
		};
	}
}
