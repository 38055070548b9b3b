/*
 * Serializable post by a user, carrying the author's profile details, tags, text, view, attention
 * and reply counts and attached pictures.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientTipBean implements Serializable {

    private static final long serialVersionUID = -2781091905987667834L;
    public String id;
    // 关联用户
    public String userId;
    public String userName;
    public String avatar;
    public String professional;
    public String branch;
    public String hospital;
    public long gmtCreateTime;

    // 标签
    public ArrayList<TagBean> tags;

    // 文章内容
    public String content;
    // 查看次数
    public int visitCount;
    // 关注此文章的人数
    public int attentionCount;
    // 回复数量
    public int replyCount;
    // 晒图
    public ArrayList<String> images;

    /**
     * Non-static inner class, so each TagBean holds a reference to an enclosing ClientTipBean. It
     * declares no serialVersionUID, so Java derives one from the class shape.
     */
    public class TagBean implements Serializable {
        public String id;
        public String name;
        // 描述
        public String description;
        public int referenceCount;
        public long gmtCreateTime;
        public long gmtModifyTime;
    }

}
