package com.renlelin.android.app.bean;

import java.io.Serializable;

/**
 * Serializable payment record that links a user and service to a channel trade. Amounts are kept
 * as strings, and it also holds status codes, refund and reconciliation details, and an error code
 * and message.
 */
public class PayInfoBean implements Serializable {

    private static final long serialVersionUID = 2004927228214831710L;

    public String id;

    public String payId;
    // 会员ID
    public String userId;
    public String userName;
    // 服务商户ID
    public String serviceId;
    // 支付宝用户号
    public String buyerId;
    public String buyerEmail;
    public String sellerId;
    public String sellerEmail;
    // 交易状态
    public String tradeStatus;
    // 通知ID
    public String notifyId;

    // 交易成功时间
    public long gmtCreateTime;
    public String descrition;
    // 交易金额
    public String payAmount;
    // 支付渠道
    public int payChannel;
    // 支付渠道唯一订单号
    public String payChannelNotifyId;
    // 退款时间
    public String gmtRefundTime;
    // 退款状态
    public String refundStatus;
    // 支付金额
    public String servicePrice;
    // 对账时间
    public String reconciledTime;
    // 对账状态
    public String reconciledStatus;

    public long gmtModifyTime;
    // 支付类型：1：支付宝APP  2：微信APP
    public int payType;
    // 订单状态
    public int payStatus;
    // 支付到达时间
    public long payTime;
    /**
     * Error code and message are plain strings that this class does not check.
     */
    public String errorCode;
    public String errorMsg;
    // 服务数量
    public int serviceNumber;

}
