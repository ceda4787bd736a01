/*
 * Defines the calls between the history list screen and its presenter. The view supplies a track
 * code and receives the parsed list response, while the presenter keeps a page number and loads
 * that page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.historyworklist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface HistoryWorkListActivity_Contract {
    interface View extends  BaseView<Presenter> {
        String getWorkStoryTrackCode();

        void setWorkDynamicsList(JSONObject workDynamics);
    }

    interface Presenter extends  BasePresenter {

        void setPage(int page);

        void loadMoreData();

        void startLoading();

        void getWorkDynamicsList(int page);
    }
}
