/*
 * Carries one organization unit's identity, date and head counts, read back through plain getters
 * named with a BU prefix. Construction writes only a debug log line under TAG, so each int field
 * reads 0 and each String reads null until the setter that owns it runs. No setter checks ranges,
 * nulls or how the counts relate to each other.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

/**
 * Filled in stages after construction. setBuDetails, setPersonnelCounts, setArrivalCounts and
 * setDueCounts each set their own fields, and only buArrivalNum is written by two of them.
 */
public class GroupList {
    /**
     * Built from the simple class name, so it reads "[FMP]GroupList"; only the constructor here
     * logs with it.
     */
    private static final String TAG = "[FMP]"+GroupList.class.getSimpleName();

    private int buId;                   //组织编号
    private String buCode;              //组织代码
    private String date;
    private int buStatus;               //组织状态
    private String buName;              //组织名称
    private int buForm;                 //组织类型
    private int buRealArrivalNum;          //真实到岗率
    private int buArrivalNum;
    private int buNum;
    private int buManageNum;            //组织管理人数
    private String buClass;             //操作类型
    private int unArrival;              //人事未到岗人数
    private int late;                   //人事迟到人数
    private int outWork;                //人事外勤人数
    private int leave;                  //人事请假人数
    private int absenceNum;             //应到旷工人数
    private int hoildayNum;             //应到休假人数
    private int nonLeaveNum;            //应到管理人数

    /**
     * Logs once per instance at debug level and sets no field, so the setters must follow before
     * the getters mean anything.
     */
    public GroupList (){
        Log.d(TAG,"-----------init()-----------");
    }

    /**
     * Stores the unit's identity, status and base counts exactly as given, with no null or range
     * checks.
     */
    public void setBuDetails (int buId,String buCode,String date,int buStatus,String buName,int buForm,int buArrivalNum,int buNum,int buManageNum){
        this.buId = buId;
        this.buCode = buCode;
        this.date = date;
        this.buStatus = buStatus;
        this.buName = buName;
        this.buForm = buForm;
        // setArrivalCounts writes this too, so whichever of the two runs last decides the value.
        this.buArrivalNum = buArrivalNum;
        this.buNum = buNum;
        this.buManageNum = buManageNum;
    }

    /**
     * Stores the personnel breakdown; none of these counts is checked against buNum or the other
     * totals.
     */
    public void setPersonnelCounts (String buClass,int unArrival,int late,int outWork,int leave){
        this.buClass = buClass;
        this.unArrival = unArrival;
        this.late = late;
        this.outWork = outWork;
        this.leave = leave;
    }

    /**
     * buRealArrivalNum is set only here, and buArrivalNum here overwrites the one from setBuDetails.
     */
    public void setArrivalCounts (int buRealArrivalNum,int buArrivalNum){
        this.buRealArrivalNum = buRealArrivalNum;
        this.buArrivalNum = buArrivalNum;
    }

    /**
     * Writes only fields no other setter touches, so its order against the other three setters
     * doesn't matter.
     */
    public void setDueCounts (int absenceNum,int hoildayNum,int nonLeaveNum) {
        this.absenceNum = absenceNum;
        this.hoildayNum = hoildayNum;
        this.nonLeaveNum = nonLeaveNum;
    }


    public int getBUId() {
        return buId;
    }

    public String getBuCode() {
        return buCode;
    }

    public String getDate() {
        return date;
    }

    public int getBUStatus() {
        return buStatus;
    }

    public String getBUName() {
        return buName;
    }

    public int getBUForm() {
        return buForm;
    }

    /**
     * Reads 0 until setArrivalCounts runs, since no other setter writes buRealArrivalNum.
     */
    public int getBURealArrivalNum() {
        return buRealArrivalNum;
    }

    /**
     * Returns what the later writer stored: setBuDetails with 40 followed by setArrivalCounts(35,
     * 38) returns 38, and the reverse order returns 40.
     */
    public int getBUArrivalNum() {
        return buArrivalNum;
    }

    public int getBUNum() {
        return buNum;
    }

    public int getBUManageNum() {
        return buManageNum;
    }

    public String getBUClass() {
        return buClass;
    }

    public int getUnArrival() {
        return unArrival;
    }

    public int getLate() {
        return late;
    }

    public int getOutWork() {
        return outWork;
    }

    public int getLeave() {
        return leave;
    }

    public int getAbsenceNum() {
        return absenceNum;
    }

    public int getHoildayNum() {
        return hoildayNum;
    }

    public int getNonLeaveNum() {
        return nonLeaveNum;
    }
}
