/*
 * Contract between the temperature-check screen and its presenter. The presenter takes page
 * numbers, staff codes, submissions and location requests, and answers through the View methods
 * with JSON for the list, staff info, check result and location.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface TemperatureActivity_Contract {

    interface View extends BaseView<TemperatureActivity_Contract.Presenter> {
        void setCheckList(JSONObject json);
        void setInfo(JSONObject json);
        void setCheck(JSONObject json);
        void setLocationInfo(JSONObject json);
    }

    interface Presenter extends BasePresenter {
        void startLoading();
        void setPage(int page);
        void getCheckList();
        void getInfo(String staffCode);
        /**
         * The activity passes flag as location type 1, 2 or 3.
         */
        void getCheck(String staffId, String temp, String date, String reason, String remarks, String text, Object gpsLocationInfo, Object bgLocationInfo,  int flag);
        void loadMoreData();
        void getLocationInfo();
    }
}
