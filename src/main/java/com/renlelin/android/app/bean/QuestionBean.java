/*
 * Serializable user question with author details, text, creation time, reply count, status, and
 * picture and thumbnail URL lists whose visibility is given by imageIsVisible.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBean implements Serializable {

    private static final long serialVersionUID = 2874043976672746734L;
    public String id;
    // 关联用户
    public String userId;
    public String nickName;
    public String avatar;
    public String content;
    public long gmtCreateTime;
    // 回复数量
    public int replyCount;
    public int status;
    public ArrayList<String> images;
    public ArrayList<String> thumbs;
    // 图片是否可见：1.可见；-1不可见
    public int imageIsVisible;

}
