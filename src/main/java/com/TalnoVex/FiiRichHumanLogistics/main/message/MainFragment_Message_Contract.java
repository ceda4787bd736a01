/*
 * Pairs the message page with its presenter: the presenter fetches the message groups and passes
 * the JSON to the view through setMessageInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface MainFragment_Message_Contract {


    //页面部分
    interface View extends BaseView<Presenter> {
        void setMessageInfo(JSONObject jsonObject);
    }

    //控制部分
    interface Presenter extends BasePresenter {
        //加载状态指示
        void startLoading();

        void getMessageInfo();
    }
}
