/*
 * Contract for the special-notice screen: the view renders one JSON object, and the presenter
 * fetches data and is given a page number.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface SpecialNoticeActivity_Contract {
    interface View extends BaseView<SpecialNoticeActivity_Contract.Presenter> {
        void refreshView(JSONObject jo);
    }
    interface Presenter extends BasePresenter {
        void getData();
        void setPage(int mPage);
    }
}
