/*
 * Links the reply-number screen to its presenter: the presenter fetches the page set by setPage
 * and uploads remind reasons, and the view renders each reply in refreshView.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.statistics.replynum;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface SNStatisticsReplyNumActivity_Contract {

    interface View extends BaseView<Presenter> {

        void refreshView(JSONObject jsonObject);

    }

    interface Presenter extends BasePresenter {

        void getData();

        void upLoadData(String code,String reason);

        void setPage(int page);
    }

}
