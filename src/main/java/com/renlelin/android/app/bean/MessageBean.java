/*
 * Serializable notification message with a type code that pairs it with relatedId, plus content,
 * owning user, timestamps, a read flag and a status.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    private static final long serialVersionUID = -1539316340661250189L;

    // 消息ID
    public String id;
    // 标记跳转的信息
    public int relatedId;
    // 消息类型：1.普通消息（消息与relatedId对应）2.医生评论（消息与relatedId对应）3.我的收藏（消息与relatedId对应）4.我的问答（消息与relatedId对应）
    public int type;
    // 消息内容
    public String content;
    // 关联用户
    public String userId;
    public long gmtCreateTime;
    public long gmtModifyTime;
    /**
     * Read state as an int code; this class gives its values no meaning.
     */
    public int readFlag;
    // 消息状态：0正常；-1被拉黑
    public int status;

}
