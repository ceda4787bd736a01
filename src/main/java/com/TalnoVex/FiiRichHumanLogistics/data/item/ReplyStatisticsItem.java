package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

/**
 * One question of a questionnaire's statistics, with how its answers were spread: one map an
 * option, holding "id", "name" and "opNum" (the number of people who chose it, as display text).
 * Strings start empty and the list starts empty.
 */
public class ReplyStatisticsItem {

    private String questionId = "";
    private String questionName = "";
    private ArrayList<Map<String, String>> questionValArr = new ArrayList<>();

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public ArrayList<Map<String, String>> getQuestionValArr() {
        return questionValArr;
    }

    public void setQuestionValArr(ArrayList<Map<String, String>> questionValArr) {
        this.questionValArr = questionValArr;
    }
}
