/*
 * Contract pairing the login screen with its presenter: the view only receives a presenter, and
 * the presenter offers loading, login and team-setup fetching.
 */
package com.TalnoVex.FiiRichHumanLogistics.login;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

public interface LoginActivity_Contract {

    interface View extends BaseView<Presenter> {

    }

    interface Presenter extends BasePresenter {

        void startLoading();
        void login(String username,String password);//登录
        void setCondition();//获取创建团队所需条件

    }
}
