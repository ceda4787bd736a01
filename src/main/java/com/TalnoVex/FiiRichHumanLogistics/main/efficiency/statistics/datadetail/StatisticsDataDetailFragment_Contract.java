/*
 * Pairs a presenter that loads pages of a statistics detail list for a page number and date with a
 * view that supplies the request's statistics type and receives each reply object.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface StatisticsDataDetailFragment_Contract {

    interface Presenter extends BasePresenter {

        void startLoading();

        void loadMoreData();

        void getStatisticsDetailList(int page, String sDate);

        void setsDate(String sDate);

        void setPage(int page);
    }

    interface View extends BaseView<Presenter> {

        void setStatisticsDetailList(JSONObject objectStatisticsData);

        int getStatisticsType();
    }
}
