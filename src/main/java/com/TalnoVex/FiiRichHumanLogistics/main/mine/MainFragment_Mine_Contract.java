/*
 * Pairs the mine fragment with its presenter: the presenter shows loading and logs out by device
 * id, and the view adds nothing to BaseView.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

public interface MainFragment_Mine_Contract {
    interface Presenter extends BasePresenter {
        void startLoading();
        void logout(String android_id);
    }

    interface View extends BaseView<Presenter> {

    }
}
