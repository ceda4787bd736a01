/*
 * Links the add-location screen and its presenter: the presenter fetches the country list and
 * passes the raw JSON response to the view's getCountryList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface FieldCardAddLocationActivity_Contract {

    interface View extends BaseView<Presenter> {

        void getCountryList(JSONObject responseBody);

    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void getCountryList();

    }

}
