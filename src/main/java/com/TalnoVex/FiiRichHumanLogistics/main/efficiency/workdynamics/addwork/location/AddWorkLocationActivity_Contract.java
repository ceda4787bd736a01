/*
 * Pairs the location-picking view with its presenter: the presenter fetches the badge position,
 * and the view receives the reply object through setBgLocationInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AddWorkLocationActivity_Contract {

    interface View extends BaseView<Presenter> {

        void setBgLocationInfo(JSONObject resultJsonObject);

    }


    interface Presenter extends BasePresenter {

        void startLoading();

        void getBgLocationInfo();

    }

}
