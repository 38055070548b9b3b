// Billing stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves (and whose payment
// can't be had here): it pays nothing and answers unpaid unless a test calls WXAPIFactory.answerPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayResp;

public interface IWXAPIEventHandler {
	/**
	 * The SDK's handler also has onReq, and its onResp takes a BaseResp to be cast to PayResp.
	 */
	void onResp(PayResp resp);
}
