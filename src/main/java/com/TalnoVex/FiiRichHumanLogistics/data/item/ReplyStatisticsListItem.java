/*
 * Holds one questionnaire's reply statistics: a detail time, code, name, three count strings and a
 * list of ReplyStatisticsItem entries. The counts are Strings, so any arithmetic on them needs
 * parsing by the caller. Every field starts non-null, as an empty string or an empty list, and
 * stays so unless a setter passes null.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;

public class ReplyStatisticsListItem {

    private String statisticsDetailTime = "";
    private String questionnaireCode = "";
    private String questionnaireName = "";
    /**
     * Count values are stored as text with no numeric check, so a non-number is accepted here.
     */
    private String replyOpNum = "";
    private String nonReplyOpNum = "";
    private String initReplyOpNum = "";

    public String getStatisticsDetailTime() {
        return statisticsDetailTime;
    }

    public void setStatisticsDetailTime(String statisticsDetailTime) {
        this.statisticsDetailTime = statisticsDetailTime;
    }

    public String getQuestionnaireCode() {
        return questionnaireCode;
    }

    public void setQuestionnaireCode(String questionnaireCode) {
        this.questionnaireCode = questionnaireCode;
    }

    public String getQuestionnaireName() {
        return questionnaireName;
    }

    public void setQuestionnaireName(String questionnaireName) {
        this.questionnaireName = questionnaireName;
    }

    public String getReplyOpNum() {
        return replyOpNum;
    }

    public void setReplyOpNum(String replyOpNum) {
        this.replyOpNum = replyOpNum;
    }

    public String getNonReplyOpNum() {
        return nonReplyOpNum;
    }

    public void setNonReplyOpNum(String nonReplyOpNum) {
        this.nonReplyOpNum = nonReplyOpNum;
    }

    public String getInitReplyOpNum() {
        return initReplyOpNum;
    }

    public void setInitReplyOpNum(String initReplyOpNum) {
        this.initReplyOpNum = initReplyOpNum;
    }

    /**
     * Returns the stored list itself, so a caller that adds to it changes this object.
     */
    public ArrayList<ReplyStatisticsItem> getQuestionReplyList() {
        return questionReplyList;
    }

    public void setQuestionReplyList(ArrayList<ReplyStatisticsItem> questionReplyList) {
        this.questionReplyList = questionReplyList;
    }

    /**
     * Declared after its accessors but still initialized when each instance is built, like the
     * fields above.
     */
    private ArrayList<ReplyStatisticsItem> questionReplyList = new ArrayList<>();
}
