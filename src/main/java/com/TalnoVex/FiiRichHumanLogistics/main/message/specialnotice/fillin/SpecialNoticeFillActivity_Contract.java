/*
 * Links the fill-in screen to its presenter. The presenter loads the questionnaire and uploads
 * answers with the note, and the view gets the loaded JSON and the upload reply.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SpecialNoticeFillActivity_Contract {
    interface Presenter extends BasePresenter {
        void getData();
        void upLoadData(JSONArray jsonArray, String note);
    }

    interface View extends BaseView<Presenter> {
        void refreshView(JSONObject jsonObject);
        void createSuccess(JSONObject jsonObject);
    }


}
