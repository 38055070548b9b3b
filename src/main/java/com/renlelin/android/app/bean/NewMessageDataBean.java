/*
 * Holds a batch of MessageBean items together with a begin value taken from the response.
 */
package com.renlelin.android.app.bean;

import java.util.ArrayList;

public class NewMessageDataBean {

    public long begin;

    public ArrayList<MessageBean> message;

}
