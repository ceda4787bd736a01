/*
 * Holds one time string and two string lists in public mutable fields.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;

public class AbnormalItem {

    public String time;
    public ArrayList<String> itemtime;// 态势分析记录时间
    public ArrayList<String> itemhour;

}
