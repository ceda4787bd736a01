/*
 * Pairs the new-number screen with its presenter. setStaffPhone sends the number and captcha, and
 * the view's getPhoneUpdated is called once the server accepts them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePhone.updatePhone2;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

/**
 * 修改手机号/新增手机号
 */
public interface MPUpdatePhone2Activity_Contract {

    interface View extends BaseView<Presenter> {

        void getPhoneUpdated();

    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void setStaffPhone(String phone, String captcha);

    }

}
