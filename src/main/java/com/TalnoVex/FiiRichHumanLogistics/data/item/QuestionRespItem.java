package com.TalnoVex.FiiRichHumanLogistics.data.item;

import android.util.Log;

import java.util.ArrayList;

/**
 * The answer given to one question of the fill-in screen: a text or an address (questionVal), the
 * ids of the options chosen (questionSelectIdArr) or a place (lat, lng). What a question does not
 * use stays empty (text, list) or 0 (coordinates).
 */
public class QuestionRespItem {
    private static final String TAG = "[FMP]" + QuestionRespItem.class.getSimpleName();

    private String questionId = "";
    private String questionType = "";
    private String questionVal = "";
    private ArrayList<String> questionSelectIdArr = new ArrayList<>();
    private double lat;
    private double lng;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionVal() {
        return questionVal;
    }

    public void setQuestionVal(String questionVal) {
        this.questionVal = questionVal;
    }

    public ArrayList<String> getQuestionSelectIdArr() {
        return questionSelectIdArr;
    }

    public void setQuestionSelectIdArr(ArrayList<String> questionSelectIdArr) {
        this.questionSelectIdArr = questionSelectIdArr;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    /** Writes the answer to the log. */
    public void LogData() {
        Log.d(TAG, "questionId=" + questionId + " questionType=" + questionType + " questionVal=" + questionVal
                + " questionSelectIdArr=" + questionSelectIdArr + " lat=" + lat + " lng=" + lng);
    }
}
