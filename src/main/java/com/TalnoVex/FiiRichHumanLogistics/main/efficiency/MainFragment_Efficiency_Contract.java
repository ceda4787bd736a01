/*
 * Defines how the efficiency fragment and its presenter talk: the presenter loads advertisement
 * data and passes the JSON body to the view's getAdvertisementInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface MainFragment_Efficiency_Contract {
    interface View extends BaseView<Presenter>{

        void getAdvertisementInfo(JSONObject body);
    }
    interface Presenter extends BasePresenter{
        void startLoading();

        void setAdvertisement();
    }
}
