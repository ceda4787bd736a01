/*
 * Pairs the message-settings view with its presenter: the presenter fetches the notification list
 * and changes single items, and the view receives the server's JSON through getNCInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.message;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface FMMessageActivity_Contract {
    interface View extends BaseView<Presenter> {
        /**
         * Receives the whole response object, passed only when its success field equals 1.
         */
        void getNCInfo(JSONObject infoObj);//成功获取推送消息列表
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void getNCList();//获取推送消息列表数据

        void setNCStatus(int id, boolean status);//设置推送消息项的状态
    }
}
