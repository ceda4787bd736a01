/*
 * Links the punch screen and its presenter: the view hands setPunch a map holding "lat" and "lng",
 * and the presenter calls setPunchSuccess with the parsed server reply.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.punch;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface FootprintPunchActivity_Contract {
    interface Presenter extends BasePresenter {
        void setPunch(Map<String, Double> map);
    }

    interface View extends BaseView<FootprintPunchActivity_Contract.Presenter> {
        void setPunchSuccess(JSONObject object);
    }
}
