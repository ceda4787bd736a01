/*
 * Pairs a presenter that fetches data for an application code and filter type with a view that
 * receives the resulting JSON object; the two are linked through setPresenter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface GetVisitorApplication_Contract {

    interface Presenter extends BasePresenter {

        void getData(String ApplicationCode, int filterType);

    }

    interface View extends BaseView<GetVisitorApplication_Contract.Presenter> {

        void refreshView(JSONObject JsonObject);
    }

}
