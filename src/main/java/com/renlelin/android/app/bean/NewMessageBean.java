/*
 * Serializable chat message stored through xUtils database annotations with msgId as primary key,
 * and ordered by creation time through compareTo. It also carries a send flag, a length and
 * position, upload state, and a path and small-picture URL.
 */
package com.renlelin.android.app.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class NewMessageBean implements Serializable, Comparable<NewMessageBean> {

    private static final long serialVersionUID = 2129651587234870522L;
    public long _id;
    /**
     * msgId is not generated by the database, so each message must carry its own unique msgId
     * before it is saved.
     */
    @Id
    @NoAutoIncrement
    public String msgId;
    public long gmtCreateTime;
    public String sessionId;
    // 消息类型：1.成功,2.警告,3.账号异常,4.删除,5.未知,10.消息为空,20.逐条拉取消息
    public int msgType;
    // 消息内容
    public String msg;
    // 关联用户
    public String userId;
    // 消息来源：接收（1）or发送（2）
    public int direction;
    public String nickName;
    public String avatar;
    // 是否已发送：未发送（0）或已发送（1）
    public int disSended = 1;

    public int length;

    public int position;

    /**
     * Orders by gmtCreateTime ascending. Times 100 and 200 give -1, and equal times give 0, so
     * messages with the same time keep their relative order in a stable sort.
     */
    @Override
    public int compareTo(NewMessageBean another) {
        if (gmtCreateTime > another.gmtCreateTime) {
            return 1;
        } else if (gmtCreateTime < another.gmtCreateTime) {
            return -1;
        }
        return 0;
    }

    public boolean isUploading;
    public String path;
    public String smallPicUrl;
}
