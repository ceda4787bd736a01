/*
 * Pairs the company screen's presenter, which starts and performs the version fetch, with the view
 * that receives the result through setVersion.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.company;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

public interface FMCompanyActivity_Contract {
    interface Presenter extends BasePresenter {
        void startLoading();

        void getVersion();
    }

    interface View extends BaseView<Presenter> {
        void setVersion(boolean newVersion, String myVersion);
    }
}
