/*
 * Pairs the visitor list screen with its presenter: the view receives each fetched page as JSON,
 * and the presenter takes a page number and date filter before fetching.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface VisitorListActivity_Contract {
    interface View extends BaseView<Presenter> {

        void refreshView(JSONObject info);
    }

    interface Presenter extends BasePresenter {

        void getData();

        void setPage(int page);

        void setDate(String date);

    }
}
