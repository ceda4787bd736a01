/*
 * Declares the contract between the statistics detail screen and its presenter. The view receives
 * each server page through setAbnormalStatisticsList, while the presenter takes page, type, date
 * mode and range through setters and sends requests on start, loadMoreData or
 * getAbnormalStatisticsList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface StatisticsAbnormalDetailActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setAbnormalStatisticsList(JSONObject objectAbnormal);
    }
    interface Presenter extends BasePresenter {
        void startLoading();
        void getAbnormalStatisticsList(int abnormalType, int dateMode, Map<String, String> map);
        void loadMoreData();
        void setPage(int page);
        void setAbnormalType(int abnormalType);
        void setDateMode(int dateMode);
        void setMap(Map<String, String> map);

        void setAbnormalStatisticsType(int abnormalStatisticsType);
    }
}
