/*
 * The view and presenter pair for the attendance list: the view renders group JSON and forwards
 * request maps, and the presenter starts loading and fetches groups for a map.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface FEPeopleActivity_Contract {

    interface View extends BaseView<FEPeopleActivity_Contract.Presenter> {

        void setGroupList(JSONObject listInfo);

        void getGroupList(Map<String,Object> myMap);
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void setGroups(Map<String,Object> myMap);
    }

}
