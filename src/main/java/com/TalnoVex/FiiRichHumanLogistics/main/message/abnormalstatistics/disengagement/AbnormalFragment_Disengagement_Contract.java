/*
 * Pairs the disengagement list view with its presenter: the presenter keeps the requested page and
 * the last response, and calls setDisengagementList on the view once that response is stored.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.disengagement;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AbnormalFragment_Disengagement_Contract {

    interface View extends BaseView<Presenter> {
        void setDisengagementList();

    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void loadMoreData();

        void setDisengagementlist(JSONObject object);
        JSONObject getDisengagementlist();

        void setPage(int page);
        int getPage();

    }
}
