/*
 * Public-field notice record; sDate, fDate and step start as empty strings, and every other field
 * starts null.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.item;

import java.util.Map;

public class AbnormalNoticeItem {
	public String orgName;
	public String sDate = "";// 开始时间
	public String fDate = "";
	public String staffId;
	public String staffName;
	public String abnormalType;
	public String abnormalNewsCode;
	public String status;
	public String step = "";
	public String content;
	public Map<String, String> locationInfo;
}
