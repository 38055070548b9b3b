/*
 * Serializable, cloneable entry in a doctor's schedule for one date and day flag, with a work
 * flag, weekday, time, and the hospital and branch it applies to.
 */
package com.renlelin.android.app.bean;

import java.io.Serializable;

public class DoctorCalendarBean implements Serializable, Cloneable {

    private static final long serialVersionUID = -3588655484641084388L;

    public String id;
    public String userId;
    public String appointmentDate;
    // 预约时间Flag
    public int dayFlag;
    public String dayFlagStr;
    public int workFlag;
    public int week;
    public long time;
    public String hospitalId;
    public String hospitalName;
    public String branchId;
    public String branchName;

    /**
     * Shallow copy through Object.clone. All fields are primitives or Strings, so the copy shares
     * no mutable state. It returns null only if CloneNotSupportedException is thrown, and the
     * class implements Cloneable.
     */
    @Override
    public DoctorCalendarBean clone() {
        DoctorCalendarBean b = null;
        try {
            b = (DoctorCalendarBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return b;
    }
}
