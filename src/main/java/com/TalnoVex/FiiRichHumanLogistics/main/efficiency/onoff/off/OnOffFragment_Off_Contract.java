/*
 * Splits the off-post list screen into a view that shows a response (setOffList) or starts a
 * filtered reload (getOffList), and a presenter whose setPage and setMap must be called before
 * setOff, which reads them when sending.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.off;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface OnOffFragment_Off_Contract {

    interface View extends BaseView<Presenter> {


        void setOffList(JSONObject jsoObject);

        void getOffList(Map<String, Object> map);

    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void setOff();

        void setPage(int page);

        void setMap(Map<String, Object> map);
    }
}
