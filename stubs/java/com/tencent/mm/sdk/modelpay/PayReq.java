// Billing stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi), which no registry serves (and whose payment
// can't be had here): it pays nothing and answers unpaid unless a test calls WXAPIFactory.answerPaidForTest(true).
package com.tencent.mm.sdk.modelpay;

/**
 * Plain fields only, unlike the SDK's PayReq, which extends BaseReq and checks its arguments.
 */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
