/*
 * Pairs the question screen with its presenter: the presenter fetches pages of questions, with
 * setPage choosing which one, and hands each successful reply to setQuestionInfo on the view.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.question;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * 名称：常见问题
 * */
public interface FMQuestionActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setQuestionInfo(JSONObject success);
    }
    interface Presenter extends BasePresenter {
        void startLoading();
        void getQuestionInfo();
        void loadMoreData();
        void setPage(int page);
    }
}
