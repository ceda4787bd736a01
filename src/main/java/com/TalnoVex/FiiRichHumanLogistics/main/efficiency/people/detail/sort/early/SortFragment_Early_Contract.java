/*
 * Declares how the early-arrival ranking screen and its presenter talk: the presenter loads
 * rankings from an optional parameter map, and the view takes or requests ranking lists as JSON.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.early;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SortFragment_Early_Contract {

    interface Presenter extends BasePresenter {

        void setEarlys(Map<String,Object> EarlyParameter);

        void startLoading();
    }

    interface View extends BaseView<Presenter> {

        void setEarlyList(JSONObject response);

        void getEarlyList(Map<String,Object> EarlyParameter);
    }

}
