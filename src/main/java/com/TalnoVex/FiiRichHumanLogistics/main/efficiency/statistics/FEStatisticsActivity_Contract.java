/*
 * Pairs the statistics view, which receives the parsed index and overtime responses, with the
 * presenter that fetches them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface FEStatisticsActivity_Contract {

    interface View extends BaseView<Presenter>{

        void setStatisticsIndexInfo(JSONObject statusIndex);

        void setOpOvertimeStatisticsInfo(JSONObject opOvertime);
    }


    interface Presenter extends BasePresenter{

        void startLoading();

        void getStatisticsIndexInfo();

        /**
         * In the presenter shown, sDate and eDate are read from date only when dateId is 3.
         */
        void getOpOvertimeStatisticsInfo(int dateId, Map<String,String> date);

    }
}
