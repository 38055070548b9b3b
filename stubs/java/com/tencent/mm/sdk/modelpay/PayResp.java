// Billing stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves (and whose payment
// can't be had here): it pays nothing and answers unpaid unless a test calls WXAPIFactory.answerPaidForTest(true).
package com.tencent.mm.sdk.modelpay;

public class PayResp {
	public static final int ERR_OK = 0;
	/**
	 * The SDK has no ERR_UNPAID; its codes sit in BaseResp.ErrCode, where -1 is ERR_COMM.
	 */
	public static final int ERR_UNPAID = -1;

	public int errCode;

	public PayResp(int errCode) {
		this.errCode = errCode;
	}
}
