/*
 * Pairs the view and presenter of the staff activity list. The presenter reads the view's
 * activeFlag into each request and hands the whole success response back through
 * setActiveOperatorList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface StatisticsActiveFragment_Contract {
    interface View extends BaseView<Presenter> {
        int getActiveFlag();
        void setActiveOperatorList(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void startLoading();
        void loadMoreData();
        /**
         * Stores the page that the next loadMoreData or start fetches.
         */
        void setPage(int page);
        void pushRemindNotification(String message);
    }
}
