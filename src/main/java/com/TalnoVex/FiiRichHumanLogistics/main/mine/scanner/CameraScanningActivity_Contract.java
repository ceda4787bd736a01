/*
 * Pairs the scanner screen's callbacks with the presenter requests it makes. In the activity,
 * lookups are issued from handleResult and add requests from the dialogs built in
 * setQRInfoSuccess, while setAddInfoSuccess receives add outcomes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface CameraScanningActivity_Contract {

    interface View extends BaseView<Presenter> {

        void setQRInfoSuccess(int type, JSONObject jsonObject);

        void setAddInfoSuccess(int type, JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {

        void getOrganizationInfo(int type, String orgCode);

        void getStaffInfo(String staffId);

        void setStaff(ArrayList<String> parameterList);

        void setOrganization(ArrayList<String> arrayList);

        void setOrgStaff(String orgCode);
    }

}
