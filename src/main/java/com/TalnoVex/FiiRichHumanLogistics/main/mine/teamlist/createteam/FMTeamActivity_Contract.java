/*
 * Links the team-creation screen with its presenter: the view gets the created organization's
 * JSON, and the presenter shows loading and submits the five collected fields.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FMTeamActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setOrganizationInfo(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void setOrganization(ArrayList<String> local);
    }
}
