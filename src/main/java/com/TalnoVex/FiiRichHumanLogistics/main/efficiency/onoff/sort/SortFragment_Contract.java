/*
 * Pairs the ranking View and Presenter: the presenter reads request fields from getOnOffSortInfo
 * and returns the server response through setOnOffSortList, while getOnOffSortList passes filter
 * values in for a new request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SortFragment_Contract {

    interface View extends BaseView<Presenter>{

        void setOnOffSortList(JSONObject objectOnOff);


        Map<String, Object> getOnOffSortInfo();

        void getOnOffSortList(Map<String, Object> myMap);
    }

    interface Presenter extends BasePresenter{

        void startLoading();


        void setOnOffSort(Map<String, Object> myMap);
    }
}
