/*
 * Pairs the password-check screen with its presenter. The presenter receives the password string
 * through setStaffPassword and calls the view's setStaffPhone once the server accepts it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

/**
 * 修改手机号（输入个人密码）
 */
public interface MPUpdatePhoneActivity_Contract {

    interface View extends BaseView<Presenter> {

        void setStaffPhone();

    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void setStaffPassword(String password);

    }

}
