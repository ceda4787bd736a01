/*
 * Pairs the password-change presenter with its view: the activity passes the hashed old and new
 * passwords to setStaffPassword, and the presenter calls getPasswordUpdated once the server
 * accepts them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updatePwd.updatePwd2;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

public interface MPUpdatePwd2Activity_Contract {
    interface Presenter extends BasePresenter {
        void startLoading();
        //设置员工修改密码
        void setStaffPassword(Map<String,String> map);
    }

    interface View extends BaseView<Presenter> {
        //修改密码成功后的回调
        void getPasswordUpdated();
    }
}
