/*
 * Serializable disease category with a display name, plate name, icon, introduction, therapy text,
 * a display flag, a sort order and a status.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class DiseaseCategoryBean implements Serializable {

    private static final long serialVersionUID = -2147280669139842657L;
    public String id;
    public String name;
    public String plateName;
    public String icon;
    public String introduction;
    public String therapy;
    public int isDisplay;
    public int sort;
    public long gmtCreateTime;
    public long gmtModifyTime;
    public int status;
}
