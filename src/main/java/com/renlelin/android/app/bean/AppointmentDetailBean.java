/*
 * Serializable full view of one appointment. It adds hospital and branch names, a service code and
 * a second hospital and doctor set to the list fields. Status and service type use the same
 * integer codes as AppointmentBean.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentDetailBean implements Serializable {

    private static final long serialVersionUID = -9140913362079787647L;
    public String id;
    // 联系人
    public String userId;
    public String userName;
    public String phone;
    public String avatar;
    // 皮肤咨询描述
    public String content;
    // 预约时间
    public String appointmentDate;
    // 预约时间Flag
    public int dayFlag;
    // 服务类型：1：快速预约（直接到医院）2：专家预约（与医生确定时间）
    public int serviceType;
    public long gmtCreateTime;
    public long gmtModifyTime;

    // 图片
    public ArrayList<String> images;
    public ArrayList<String> thumbs;

    public String hospId;
    public String hospName;
    public String branchName;
    // 服务价格
    public String servicePrice;
    public String doctorId;
    public String doctorName;
    public String doctorAvatar;
    // 预约状态：1：待接受2：待支付3：待就诊4：已完成5：已拒绝
    public int status;
    // 服务编码
    public String serviceCode;
    public String visitAddress;
    // 拒绝原因
    public String refuseReason;
    /**
     * The fields from here down to rcmdDocAvatar form a hospital and doctor set that is separate
     * from hospId and doctorId above. Each is a plain string that no code in this class checks or
     * derives.
     */
    public String rcmdHospId;
    public String rcmdHospName;
    public String rcmdDocId;
    public String rcmdDocName;
    public String rcmdDocPrfs;
    public String rcmdDocAvatar;

    public String branchId;
    // 会话ID
    public String sessionId;

}
