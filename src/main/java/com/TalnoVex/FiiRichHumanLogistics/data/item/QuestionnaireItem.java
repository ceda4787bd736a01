/*
 * Serializable bean of three strings, a question name, a value and a status, with plain getters
 * and setters; all three start null and are stored as given.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.io.Serializable;

public class QuestionnaireItem implements Serializable
{
    private String questionName ;
    private String questionVal;
    /**
     * A free String; no setter here checks its value.
     */
    private String status;


    public String getQuestionName() {
        return questionName;
    }

    public void setQuestionName(String questionName) {
        this.questionName = questionName;
    }

    public String getQuestionVal() {
        return questionVal;
    }

    public void setQuestionVal(String questionVal) {
        this.questionVal = questionVal;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }




}
