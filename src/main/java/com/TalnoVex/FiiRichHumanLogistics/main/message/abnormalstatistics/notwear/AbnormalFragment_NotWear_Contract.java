/*
 * Pairs the list view with its presenter: the presenter fetches the page chosen by setPage, stores
 * the reply through setNotWearlist, and the view's setNotWearList pulls it back with
 * getNotWearlist.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalstatistics.notwear;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AbnormalFragment_NotWear_Contract {

    interface View extends BaseView<Presenter>{
        void setNotWearList();
    }

    interface Presenter extends BasePresenter{

        void loadMoreData();

        void startLoading();

        void setNotWearlist(JSONObject notWearObjetct);

        JSONObject getNotWearlist();

        void setPage(int page);

        int getPage();
    }

}
