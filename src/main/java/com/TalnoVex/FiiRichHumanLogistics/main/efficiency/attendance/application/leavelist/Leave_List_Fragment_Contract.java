/*
 * Empty contract interface that declares no view or presenter methods.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.leavelist;

public interface Leave_List_Fragment_Contract {

}
