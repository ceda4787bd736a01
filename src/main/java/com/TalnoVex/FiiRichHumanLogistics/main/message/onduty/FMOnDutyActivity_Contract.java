/*
 * Pairs the attendance list view with its presenter: the presenter holds the page number and the
 * last server reply, and the view rebuilds its rows from that reply when told to.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.onduty;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * 出勤率列表页面的合同  FMOnDutyActivity_Contract
 */
public interface FMOnDutyActivity_Contract {
    interface View extends BaseView<Presenter> {

        void setMessageList();
    }

    interface Presenter extends BasePresenter {
        void setPage(int page);

        int getPage();

        void startLoading();

        void setMessages(JSONObject messages);

        JSONObject getMessages();

        void updateData();
    }
}
