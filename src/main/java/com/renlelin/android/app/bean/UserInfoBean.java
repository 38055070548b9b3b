/*
 * Serializable user account that extends DoctorBean, adding login, contact, profile, count,
 * recommendation and status fields and a token. It declares its own serialVersionUID, and the
 * DoctorBean fields and formatting helpers are inherited.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class UserInfoBean extends DoctorBean implements Serializable {

    private static final long serialVersionUID = 5722862002697230347L;
    // 登陆账号和用户ID保持一致
    public String loginName;
    public String mobile;
    public String nickName;
    public String password;
    // 是否通过推荐认证：1.通过；-1.不通过
    public int isPass;

    public String ipAddress;
    // 生日
    public long birthday;
    // 血型：1：A型 2：B型 3：AB型 4：O型 5:其他
    public int bloodType;
    // 认证时间
    public long recommendTime;
    // 家庭住址
    public String address;
    // 专业领域
    public String skilledField;
    // 问答数量
    public int questionCount;
    // 预约数量
    public int apptCount;
    // 咨询数量
    public int consultCount;
    // 是否推荐医生：1.是；-1否
    public int isRecommend;
    // 用户类型：1.APP客户端；2.后台客户端
    public int userType;
    public long gmtModifyTime;

    public String apnsToken;

    public String consultProfit;
    public int messageAlert;
    public String doctorLevelId;

    // 状态
    public int status;

    /**
     * Kept on the user object; no code here links it to ResponseBean.token.
     */
    public String token;

}
