/*
 * Pairs the on-duty list view with its presenter: the presenter is given a page and an optional
 * filter map before setOn() sends the request, and returns each response through setOnList().
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.on;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface OnOffFragment_On_Contract {

    interface View extends BaseView<Presenter> {

        void setOnList(JSONObject jsonObject);

        void getOnList(Map<String, Object> map);
    }

    interface Presenter extends BasePresenter {

        void setOn();

        void setMap(Map<String, Object> map);

        void startLoading();

        void setPage(int page);
    }
}
