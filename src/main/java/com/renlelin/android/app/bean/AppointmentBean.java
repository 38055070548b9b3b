/*
 * Serializable record of one appointment as shown in a list. It holds who booked it, the patient,
 * the chosen doctor and hospital, the date, the service type, the status and any attached
 * pictures.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AppointmentBean implements Serializable {

    private static final long serialVersionUID = 7034221289041295870L;
    public String id;
    // 联系人
    public String userId;
    public String userName;
    // 患者
    public String acceptorId;
    public String acceptorName;
    public String acceptorAvatar;
    // 联系电话
    public String phone;
    // 皮肤咨询描述
    public String content;
    // 预约时间
    public String appointmentDate;
    // 预约时间Flag
    public int dayFlag;
    // 服务类型：1：快速预约（直接到医院）2：专家预约（与医生确定时间）
    public int serviceType;
    public String hospitalId;
    public long gmtCreateTime;
    // 预约状态：1：待接受2：待支付3：待就诊4：已完成5：已拒绝
    public int status;
    public String doctorAvatar;
    public String doctorId;
    public String doctorName;
    // 拒绝原因
    public String refuseReason;
    public String visitAddress;
    // 会话ID
    public String sessionId;
    // 服务价格
    public String servicePrice;
    // 图片
    public ArrayList<String> images;
    /**
     * Thumbnail URLs kept beside images; nothing in this class ties their order or length to
     * images.
     */
    public ArrayList<String> thumbs;
    public String branchId;
    public String avatar;

    /**
     * Plain unread counter with no logic here; it defaults to zero when a response leaves it out.
     */
    public int newMessageCount;

}
