/*
 * Contract between the on/off detail screen and its presenter. setOnOff takes the [staffId, date]
 * list and starts a load; the view gets a successful reply through setOnOffDetail.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface EOODetailActivity_Contract {

    interface View extends BaseView<Presenter> {
        void setOnOffDetail(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void startLoading();
        void setOnOff(ArrayList<String> list);
    }
}
