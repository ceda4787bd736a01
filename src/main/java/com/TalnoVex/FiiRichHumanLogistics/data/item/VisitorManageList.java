/*
 * Holds one visitor application: code, visitor name, phone, gender, three times, status, remaining
 * time, a location name and a location map, all through getters and setters. Every field starts
 * non-null, the strings as empty or "0" and the map as an empty HashMap, so getters return
 * non-null until a setter passes null. Times stay Strings with no parsing or ordering check.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.HashMap;
import java.util.Map;

public class VisitorManageList {

    private String appliocationCode = "";
    private String visitorName = "";
    private String visitorPhone = "";
    /**
     * Defaults to "0"; setVisitorGender stores any string without checking it against the two
     * codes.
     */
    private String visitorGender = "0"; //0:男，1: 女
    private String applicationStime = "";
    private String visitorStime = "";
    private String visitorEtime = "";
    private String visitorStatus = "";
    private String remainTime = "";
    private String locationName = "";

    /**
     * The getter returns this same map, so a caller's writes to it change this object;
     * setBgLocationInfo replaces the reference with the one passed in.
     */
    private Map<String,String> bgLocationInfo = new HashMap<>();

    public String getAppliocationCode() {
        return appliocationCode;
    }

    public void setAppliocationCode(String appliocationCode) {
        this.appliocationCode = appliocationCode;
    }

    public String getVisitorName() {
        return visitorName;
    }

    public void setVisitorName(String visitorName) {
        this.visitorName = visitorName;
    }

    public String getVisitorPhone() {
        return visitorPhone;
    }

    public void setVisitorPhone(String visitorPhone) {
        this.visitorPhone = visitorPhone;
    }

    public String getVisitorGender() {
        return visitorGender;
    }

    public void setVisitorGender(String visitorGender) {
        this.visitorGender = visitorGender;
    }

    public String getApplicationStime() {
        return applicationStime;
    }

    public void setApplicationStime(String applicationStime) {
        this.applicationStime = applicationStime;
    }

    public String getVisitorStime() {
        return visitorStime;
    }

    /**
     * No check ties visitorStime to visitorEtime or applicationStime, so an end earlier than a
     * start is stored as given.
     */
    public void setVisitorStime(String visitorStime) {
        this.visitorStime = visitorStime;
    }

    public String getVisitorEtime() {
        return visitorEtime;
    }

    public void setVisitorEtime(String visitorEtime) {
        this.visitorEtime = visitorEtime;
    }

    public String getVisitorStatus() {
        return visitorStatus;
    }

    public void setVisitorStatus(String visitorStatus) {
        this.visitorStatus = visitorStatus;
    }

    public Map<String, String> getBgLocationInfo() {
        return bgLocationInfo;
    }

    public void setBgLocationInfo(Map<String, String> bgLocationInfo) {
        this.bgLocationInfo = bgLocationInfo;
    }

    public String getRemainTime() {
        return remainTime;
    }

    /**
     * remainTime is a plain String and isn't derived from the visit times here.
     */
    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
