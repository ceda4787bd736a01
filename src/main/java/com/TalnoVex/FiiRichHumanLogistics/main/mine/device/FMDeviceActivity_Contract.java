/*
 * Pairs the device screen's presenter, which starts and performs the battery fetch, with the view
 * that receives tip and level through setPower.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.device;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

public interface FMDeviceActivity_Contract {
    interface Presenter extends BasePresenter {
        void startLoading();

        void getPower();
    }

    interface View extends BaseView<Presenter> {
        void setPower(String tips, int battery);
    }
}
