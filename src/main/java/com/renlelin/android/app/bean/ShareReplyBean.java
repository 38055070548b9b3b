/*
 * Serializable reply to a question, with author profile details, a score, satisfaction and
 * helpfulness flags, pictures and text.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareReplyBean implements Serializable {

    private static final long serialVersionUID = -6786623285216309755L;
    public String id;
    public String avatar;
    public String userId;
    public String nickName;
    public String professional;
    public String branch;
    public String hospital;
    /**
     * score, isStatisfied and isHelpful are Strings here, unlike the int fields of RemarkBean.
     */
    public String score;
    //1:非常满意 其他 否
    public String isStatisfied;
    //1:很有用  其他 没用
    public String isHelpful;
    public long gmtCreateTime;

    //晒图
    public ArrayList<String> images;

    //回复内容
    public String content;

    //本回复所属于的问答ID
    public String questionId;
}
