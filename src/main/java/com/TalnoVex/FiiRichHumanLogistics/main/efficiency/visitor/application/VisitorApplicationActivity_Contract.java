/*
 * Pairs the visitor-application screen with its presenter: the presenter loads default applicant
 * info and creates applications, and the view receives that default info and a success callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public interface VisitorApplicationActivity_Contract {
    interface View extends BaseView<Presenter> {
        void createSuccess();
        void setApplicationDefaultInfo(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void createVisitApplication(Map<String,String> applicationMap, JSONArray visitorList);
        void getApplicationDefaultInfo();
    }
}
