/*
 * Holds one staff member's status record and is Serializable, so an instance can be written whole
 * to a Java object stream; every instance field is a String, an int or a Map-free value that
 * allows this. Profile fields come from one of two setStaffDetails overloads, while acdId, status,
 * the online and attention flags and the face picture path each also have their own setter.
 * onlineFlag and attentionFlag start at -1 and facePicPath starts as an empty string, unlike the 0
 * or null the other fields start with.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

import java.io.Serializable;

public class PeopleStatusList implements Serializable {
    private static final String TAG = "[FMP]"+ PeopleList.class.getSimpleName();

    private String portrait;    //头像
    private String name;
    private String staffId;
    private String group;
    private String job;
    private String location;
    private String date;
    private String phone;
    private int status;     // 差勤状态
    private String acdId;
    /**
     * Reads -1 until setOnlineFlag runs; no value is checked, so any int can replace it.
     */
    private int onlineFlag = -1;
    private int attentionFlag = -1;
    /**
     * Starts empty, not null, so getFacePicPath returns a non-null String unless setFacePicPath is
     * passed null.
     */
    private String facePicPath = "";

    public PeopleStatusList (){
        Log.d(TAG,"-----------init()-----------");
    }

    public void setPortrait (String portrait) {
        this.portrait = portrait;
    }

    /**
     * Also used to refresh profile fields later without disturbing a status set through setStatus.
     */
    public void setStaffDetails (String name,String staffId,String group,String job,String location,String date) {
        this.name = name;
        this.staffId = staffId;
        this.group = group;
        this.job = job;
        this.location = location;
        this.date = date;
    }

    /**
     * Sets the same fields as the six-argument setStaffDetails, plus phone and status. The shorter
     * form leaves those two untouched.
     */
    public void setStaffDetails (String name, String staffId, String group, String job, String location, String date,String phone,int status) {
        this.name = name;
        this.staffId = staffId;
        this.group = group;
        this.job = job;
        this.location = location;
        this.date = date;
        this.phone = phone;
        this.status = status;
    }

    /**
     * acdId is written only here and reads null until this runs.
     */
    public void setAcdId (String acdId) {
        this.acdId = acdId;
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

    public String getLocation() {
        return location;
    }

    public String getDate() {
        return date;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Overwrites the status given to the eight-argument setStaffDetails.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getAcdId() {
        return acdId;
    }

    public int getOnlineFlag() {
        return onlineFlag;
    }

    public void setOnlineFlag(int onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public int getAttentionFlag() {
        return attentionFlag;
    }

    public void setAttentionFlag(int attentionFlag) {
        this.attentionFlag = attentionFlag;
    }

    public String getFacePicPath() {
        return facePicPath;
    }

    public void setFacePicPath(String facePicPath) {
        this.facePicPath = facePicPath;
    }
}
