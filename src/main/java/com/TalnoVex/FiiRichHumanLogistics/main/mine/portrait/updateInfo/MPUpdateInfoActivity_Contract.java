/*
 * Declares the two roles of the single-field edit screen: the presenter sends the edited field,
 * and the view gets getStaffResult once it is saved.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

public interface MPUpdateInfoActivity_Contract {
    interface View extends BaseView<Presenter> {
        void getStaffResult();
    }

    interface Presenter extends BasePresenter {
        void startLoading();
        void setStaffInfo(Map<String, String> map);
    }
}
