/*
 * Empty class with no fields or methods.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.leavelist;

public class Leave_List_Fragment_Presenter {

}
