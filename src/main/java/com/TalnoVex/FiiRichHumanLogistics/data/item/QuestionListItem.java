/*
 * Public-field question record; every String starts empty and selection starts as an empty list,
 * so none reads null by default.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

public class QuestionListItem {

    public String questionId = "";
    public String questionName = "";
    public String questionType = "";
    public String placeholder = "";
    public String isMultiFlag = "";
    public ArrayList<Map<String,String>> selection = new ArrayList<>();

}
