/*
 * Links the field card detail screen to its presenter: the view supplies the application code and
 * receives detail and status results, and the presenter loads and updates them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FieldCard_Content_Activity_Contract {
    interface View extends BaseView<Presenter> {
        void setFieldCardDetail(JSONObject data);

        String getApplicationCode();

        void setFieldCardStatus(JSONObject data);
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void getFieldCardDetail(String applicationCode);

        /**
         * Positional list as the activity builds it: flag "1", application code, comment.
         */
        void setApplicationStatus(ArrayList<String> codeIndex);
    }
}
