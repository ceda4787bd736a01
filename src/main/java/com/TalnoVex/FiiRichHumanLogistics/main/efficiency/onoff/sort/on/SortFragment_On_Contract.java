/*
 * Declares how the on-duty ranking screen and its presenter talk: the presenter loads rankings
 * from an optional parameter map, and the view takes or requests ranking lists as JSON.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort.on;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SortFragment_On_Contract {

    interface Presenter extends BasePresenter {

        void setOn(Map<String, Object> OnParameter);

        void startLoading();
    }

    interface View extends BaseView<Presenter> {

        void setOnList(JSONObject response);

        void getOnList(Map<String, Object> InParameter);
    }

}
