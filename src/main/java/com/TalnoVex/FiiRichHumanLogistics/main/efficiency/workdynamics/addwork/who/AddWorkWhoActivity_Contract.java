package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * Pairs the who-can-see screen's view, which receives the team JSON, with the presenter that
 * fetches that list.
 */
public interface AddWorkWhoActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setWhoSeeList(JSONObject mJsonObject);
    }

    interface Presenter extends BasePresenter {
        void getWhoSeeList();
    }
}
