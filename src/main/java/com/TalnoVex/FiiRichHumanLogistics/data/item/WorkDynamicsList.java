/*
 * Holds one work-story entry with staff, time, content and location data, filled mainly by two
 * bulk setters plus single setters for location, flag, the two location maps, the attachment list
 * and three story codes. The two maps and the attachment list start empty, so their getters return
 * non-null until a setter passes null. Every other String starts null and flag starts 0.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkDynamicsList {
    private static final String TAG = "[FMP]"+ WorkDynamicsList.class.getSimpleName();

    private String staffId;
    private String name;
    private String workAssignment;
    private String location;
    private String workStoryStime;
    private String workStoryEtime;
    private String workStoryContent;
    private String fDate;

    private String acdId;
    private String staffPicPath;
    private Map<String,String> bgLocationInfo = new HashMap<>();
    private Map<String,String> gpsLocationInfo = new HashMap<>();
    private ArrayList<Map<String,String>> attachmentList = new ArrayList<>();
    private String workStoryTrackCode;
    private String workStoryCode;
    private String workStoryType;
    private String count;
    private String workStoryFlag;
    //区分态势上传源
    private int flag;

    /**
     * Sets the nine identity, time and content fields at once; location, the maps, the codes,
     * count and flag keep their earlier values.
     */
    public void setWorkDynamicsListOne (String acdId,String staffId,String staffPicPath,String name,String workAssignment,String workStoryStime,String workStoryEtime,String workStoryContent,String fDate) {
        this.acdId = acdId;
        this.staffId = staffId;
        this.staffPicPath = staffPicPath;
        this.name = name;
        this.workAssignment = workAssignment;
        this.workStoryStime = workStoryStime;
        this.workStoryEtime = workStoryEtime;
        this.workStoryContent = workStoryContent;
        this.fDate = fDate;
    }

    /**
     * count is the first parameter but not the first field set, so
     * setWorkDynamicsListTwo("3","T1","C1","A","1") stores count "3" and workStoryTrackCode "T1".
     * The three code fields also have their own setters, which overwrite these values if called
     * later.
     */
    public void setWorkDynamicsListTwo(String count,String workStoryTrackCode,String workStoryCode,String workStoryType,String workStoryFlag){
        this.workStoryTrackCode = workStoryTrackCode;
        this.workStoryCode = workStoryCode;
        this.workStoryType = workStoryType;
        this.count = count;
        this.workStoryFlag = workStoryFlag;
    }
    public String getAcdId() {
        return acdId;
    }

    public String getStaffId() {
        return staffId;
    }
    public String getStaffPicPath() {
        return staffPicPath;
    }

    public String getName() {
        return name;
    }

    public String getWorkAssignment() {
        return workAssignment;
    }

    public String getLocation() {
        return location;
    }

    public String getWorkStoryStime() {
        return workStoryStime;
    }

    public String getWorkStoryEtime() {
        return workStoryEtime;
    }

    public String getWorkStoryContent() {
        return workStoryContent;
    }

    /**
     * fDate is written only by setWorkDynamicsListOne and reads null until then.
     */
    public String getfDate() {
        return fDate;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public Map<String, String> getBgLocationInfo() {
        return bgLocationInfo;
    }

    public Map<String, String> getGpsLocationInfo() {
        return gpsLocationInfo;
    }

    /**
     * Returns the stored list itself, so adding to it changes this entry.
     */
    public ArrayList<Map<String, String>> getAttachmentList() {
        return attachmentList;
    }
    /**
     * count is a String written only by setWorkDynamicsListTwo and reads null until then.
     */
    public String getCount() {
        return count;
    }
    public void setBgLocationInfo(Map<String, String> bgLocationInfo) {
        this.bgLocationInfo = bgLocationInfo;
    }

    public void setGpsLocationInfo(Map<String, String> gpsLocationInfo) {
        this.gpsLocationInfo = gpsLocationInfo;
    }

    public void setAttachmentList(ArrayList<Map<String, String>> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWorkStoryTrackCode() {
        return workStoryTrackCode;
    }

    public void setWorkStoryTrackCode(String workStoryTrackCode) {
        this.workStoryTrackCode = workStoryTrackCode;
    }

    public String getWorkStoryCode() {
        return workStoryCode;
    }

    public void setWorkStoryCode(String workStoryCode) {
        this.workStoryCode = workStoryCode;
    }

    public String getWorkStoryType() {
        return workStoryType;
    }

    public void setWorkStoryType(String workStoryType) {
        this.workStoryType = workStoryType;
    }

    /**
     * workStoryFlag has no single setter, so setWorkDynamicsListTwo is its only writer.
     */
    public String getWorkStoryFlag() {
        return workStoryFlag;
    }
}
