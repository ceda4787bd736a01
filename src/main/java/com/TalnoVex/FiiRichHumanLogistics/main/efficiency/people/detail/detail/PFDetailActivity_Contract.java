package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contract between a staff member's detail screen and the presenter that loads the details.
 */
public interface PFDetailActivity_Contract {

    interface View extends BaseView<Presenter> {
        void setOperatorDetail(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        /**
         * The list carries the staff id at index 0 and the date at index 1.
         */
        void setOperator(ArrayList<String> list);
    }
}
