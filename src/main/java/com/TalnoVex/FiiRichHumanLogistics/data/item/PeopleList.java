/*
 * Holds one staff member's portrait, profile, work state and a flag. Three setters each own a
 * separate set of fields, and getters read them back. Construction only logs under TAG, so unset
 * String fields read null and flag reads 0.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

public class PeopleList {
    private static final String TAG = "[FMP]"+ PeopleList.class.getSimpleName();

    private String portrait;    //头像
    private String name;
    private String staffId;
    private String group;
    private String job;
    private String office;
    private String onWork;
    private String status;

    private String date;
    private int flag;           //是否审核

    public PeopleList (){
        Log.d(TAG,"-----------init()-----------");
    }

    /**
     * Writes only portrait, so it can run in any order with the other two setters.
     */
    public void setPortrait (String portrait) {
        this.portrait = portrait;
    }

    /**
     * date is set here with the profile fields, not in setStatusDetails with the status fields.
     */
    public void setStaffDetails (String name,String staffId,String group,String job,String office,String date) {
        this.name = name;
        this.staffId = staffId;
        this.group = group;
        this.job = job;
        this.office = office;
        this.date = date;
    }

    /**
     * Replaces all three values at once, so updating only status still needs the current onWork
     * and flag passed again to keep them.
     */
    public void setStatusDetails (String onWork, String status, int flag) {
        this.onWork = onWork;
        this.status = status;
        this.flag = flag;
    }


    public String getPortrait() {
        return portrait;
    }

    public String getName() {
        return name;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getGroup() {
        return group;
    }

    public String getJob() {
        return job;
    }

    public String getOffice() {
        return office;
    }

    public String getOnWork() {
        return onWork;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public int getFlag() {
        return flag;
    }
}
