/*
 * Public-field staff record of strings, a string map and an AbnormalItem list; only buildDate
 * starts non-null, as empty.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.ArrayList;
import java.util.Map;

public class AbnormalList {
	public String staffId;
	public Map<String, String> map;
	public String name;
	public String hour;// 当前工时
	public String leavework;// 请假状态
	public ArrayList<AbnormalItem> abnormalitems;// 是否有态势分析记录
	public String buildDate = ""; //入职时间
	public String BU;
	public String place;

}
