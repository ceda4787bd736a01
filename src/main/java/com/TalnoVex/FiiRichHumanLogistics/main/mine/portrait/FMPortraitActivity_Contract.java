package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Profile screen: the presenter loads the staff's information, saves a single field (gender is
 * chosen on this screen) and uploads a new portrait.
 */
public interface FMPortraitActivity_Contract {
    interface View extends BaseView<Presenter> {
        /**
         * Receives the whole answer of /Operator/getStaffInfo (its "staffInfo"), only when its
         * "success" is 1.
         */
        void getStaffInfoList(JSONObject object);

        /** The portrait was uploaded and its new path stored in loginInfo. */
        void setStaffPicSuccess();
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void getStaffInfo();

        /** map "field": the field id, "value": its new value. */
        void setStaffInfo(Map<String, String> map);

        void setStaffPic(File file, String fileName);
    }
}
