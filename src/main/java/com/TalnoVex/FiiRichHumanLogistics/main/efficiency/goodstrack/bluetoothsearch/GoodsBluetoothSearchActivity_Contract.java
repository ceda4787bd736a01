/*
 * Pairs the bluetooth search screen with its presenter: the presenter offers loading and
 * setting-fetch calls, and the view receives the settings as a JSON object through getSettingInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.bluetoothsearch;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface GoodsBluetoothSearchActivity_Contract {
    interface Presenter extends BasePresenter {

        void startLoading();

        void getSetting();
    }

    interface View extends BaseView<Presenter> {

        void getSettingInfo(JSONObject object);

    }


}
