/*
 * Pairs the attendance view, which receives the fetched JSON, with a presenter that loads today's
 * attendance or a chosen date.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.attendance;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AttendanceFragment_Attendance_Contract {

    interface View extends BaseView<Presenter> {
        /**
         * Receives the full successful response object, from which the view reads profile and
         * attendance fields.
         */
        void getAttendanceInfo(JSONObject jsonObject);

    }

    interface Presenter extends BasePresenter {
        void startLoading();
        /**
         * sDate is a year-MM-dd date string, or null to mean today.
         */
        void getAttendance(String sDate);

    }

}
