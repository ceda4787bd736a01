package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

/**
 * Set through setRecordDetails, setFlag and setStaffPicPath. Until each has run, its getters
 * return null or 0.
 */
public class PeopleInoutList {
    private static final String TAG = "[FMP]"+ PeopleInoutList.class.getSimpleName();

    private String time;
    private int status;
    private String area;
    private String message;
    private int flag;           //区分不同处
    private String staffPicPath;

    public PeopleInoutList (){
        Log.d(TAG,"-----------init()-----------");
    }

    public void setRecordDetails (String time, int status, String area, String message) {
        this.time = time;
        this.status = status;
        this.area = area;
        this.message = message;
    }

    /**
     * flag is set only here, apart from the record fields in setRecordDetails, so it reads 0 if this
     * is skipped.
     */
    public void setFlag (int flag) {
        this.flag = flag;
    }


    public void setStaffPicPath (String staffPicPath) {
        this.staffPicPath = staffPicPath;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getArea() {
        return area;
    }

    public String getMessage() {
        return message;
    }

    public int getFlag() {
        return flag;
    }

    public String getStaffPicPath() {
        return staffPicPath;
    }

}
