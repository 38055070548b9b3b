/*
 * Serializable chat session summary stored through xUtils annotations, keyed by a caller-supplied
 * sessionId, with user details, a message count, message text and a timestamp.
 */
package com.renlelin.android.app.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

import java.io.Serializable;

public class SessionWithNewMessage implements Serializable {

	private static final long serialVersionUID = -1615134403519770908L;
	@Id
	@NoAutoIncrement
	public String sessionId;
	public String userId;
	public String nickName;
	public long gmtCreateTime;
	/**
	 * Count stored as a plain int that this class never updates itself.
	 */
	public int msgCount;
	public String msg;
	public String name;
	public String avatar;

}
