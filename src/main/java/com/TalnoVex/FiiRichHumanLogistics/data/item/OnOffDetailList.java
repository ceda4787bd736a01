/*
 * Public-field record of a name, a time, an int flag and a list of string maps.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

public class OnOffDetailList {
    public String name;
    public String time;
    public int flag;
    public ArrayList<Map<String, String>> statusList;

}
