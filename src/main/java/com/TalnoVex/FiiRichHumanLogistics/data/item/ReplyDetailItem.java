package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

/**
 * One first-level department in the statistics of one question: its name, how many of it
 * replied, and the replies (one map a person: "staffId", "staffName", "replyContent"). Each item
 * also repeats the question's name, type and statistics time. Strings start empty and the list
 * starts empty.
 */
public class ReplyDetailItem {

    private String name = "";
    private String questionName = "";
    /** "1", "2": a choice question; "3": a text; "4": a place. */
    private String questionType = "";
    private String replyOpNum = "";
    private String statisticsDetailTime = "";
    private ArrayList<Map<String, String>> replyOpList = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getReplyOpNum() {
        return replyOpNum;
    }

    public void setReplyOpNum(String replyOpNum) {
        this.replyOpNum = replyOpNum;
    }

    public String getStatisticsDetailTime() {
        return statisticsDetailTime;
    }

    public void setStatisticsDetailTime(String statisticsDetailTime) {
        this.statisticsDetailTime = statisticsDetailTime;
    }

    public ArrayList<Map<String, String>> getReplyOpList() {
        return replyOpList;
    }

    public void setReplyOpList(ArrayList<Map<String, String>> replyOpList) {
        this.replyOpList = replyOpList;
    }
}
