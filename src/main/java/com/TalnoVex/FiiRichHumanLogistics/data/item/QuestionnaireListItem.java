package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One reply to a special notice: who gave it (staff fields) and when, the notice it answers
 * (specialAlarm fields, the same for every reply of one notice) and the answers given, one
 * QuestionnaireItem a question. Passed whole to the detail screen as an intent extra, so every
 * field is serializable. Strings start empty and the answer list starts empty.
 */
public class QuestionnaireListItem implements Serializable {

    private String orgName = "";
    private String staffId = "";
    private String staffName = "";
    private String workAssignment = "";
    /** "1": the reply opens webUrl instead of the detail screen. */
    private String isWebFlag = "";
    private String webUrl = "";
    private String date = "";
    private String note = "";
    private String specialAlarmTitle = "";
    private String specialAlarmContent = "";
    private String specialAlarmApplyStatus = "";
    private String specialAlarmBtnName = "";
    private ArrayList<QuestionnaireItem> questionnaireList = new ArrayList<>();

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getWorkAssignment() {
        return workAssignment;
    }

    public void setWorkAssignment(String workAssignment) {
        this.workAssignment = workAssignment;
    }

    public String getIsWebFlag() {
        return isWebFlag;
    }

    public void setIsWebFlag(String isWebFlag) {
        this.isWebFlag = isWebFlag;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getSpecialAlarmTitle() {
        return specialAlarmTitle;
    }

    public void setSpecialAlarmTitle(String specialAlarmTitle) {
        this.specialAlarmTitle = specialAlarmTitle;
    }

    public String getSpecialAlarmContent() {
        return specialAlarmContent;
    }

    public void setSpecialAlarmContent(String specialAlarmContent) {
        this.specialAlarmContent = specialAlarmContent;
    }

    public void setSpecialAlarmApplyStatus(String specialAlarmApplyStatus) {
        this.specialAlarmApplyStatus = specialAlarmApplyStatus;
    }

    public void setSpecialAlarmBtnName(String specialAlarmBtnName) {
        this.specialAlarmBtnName = specialAlarmBtnName;
    }

    /** The list itself, so callers add the answers to it. */
    public ArrayList<QuestionnaireItem> getQuestionnaireList() {
        return questionnaireList;
    }
}
