/*
 * Holds one staff row's portrait, profile and status, set through three grouped setters and read
 * through getters. Construction only writes a debug log line, so unset Strings read null and flag
 * reads 0.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

public class OnOffList {
    private static final String TAG = "[FMP]"+OnOffList.class.getSimpleName();

    private String portrait;    //头像
    private String name;
    private String staffId;
    private String group;
    private String job;
    private int flag;
    private String status;
    public OnOffList (){
        Log.d(TAG,"-----------init()-----------");
    }

    /**
     * Writes only portrait, so it can run before or after the other setters; portrait stays null
     * if it never runs.
     */
    public void setPortrait (String portrait){
        this.portrait = portrait;

    }

    public void setStaffDetails (String name,String staffId,String group,String job){
        this.name = name;
        this.staffId = staffId;
        this.group = group;
        this.job = job;
    }

    /**
     * flag and status are always written together; setStaffDetails doesn't touch them, so they
     * stay 0 and null until this runs.
     */
    public void setStatusDetails (int flag,String status){
        this.flag = flag;
        this.status = status;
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

    public int getFlag() {
        return flag;
    }

    public String getStatus() {
        return status;
    }
}
