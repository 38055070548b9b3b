/*
 * Serializable review of a service with text, star score, satisfaction and helpfulness flags,
 * author details, a linked reply and appointment, and a service type.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class RemarkBean implements Serializable {

    private static final long serialVersionUID = -258312868560630315L;
    public String id;
    // 评论内容
    public String content;
    // 星级
    public int score;
    // 1.非常满意；-1不满意
    public int isStatisfied;
    // 1.很有用；-1没用
    public int isHelpful;
    public String userId;
    public String avatar;
    public String nickName;
    // 关联回复的ID
    public String replyId;
    /**
     * Appointment the review belongs to, stored as a string id.
     */
    public String apptId;
    // 服务类型：1：快速预约（直接到医院）2：专家预约（与医生确定时间）
    public int serviceType;
    public long gmtCreateTime;
}
