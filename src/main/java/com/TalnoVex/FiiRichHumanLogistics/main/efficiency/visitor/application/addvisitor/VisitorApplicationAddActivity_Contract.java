/*
 * Pairs the visitor form with its presenter: the form passes a picked or captured image file to
 * setStaffPic, and setStaffPicSuccess receives the uploaded picture's info.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.addvisitor;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;

import org.json.JSONObject;

public interface VisitorApplicationAddActivity_Contract {

    interface View extends BaseView<Presenter> {

        void setStaffPicSuccess(JSONObject object);

    }

    interface Presenter extends BasePresenter {

        void setStaffPic(File portrait);
    }
}
