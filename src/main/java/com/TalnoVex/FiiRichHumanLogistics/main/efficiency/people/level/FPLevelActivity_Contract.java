/*
 * Pairs the level screen with its presenter: the view issues requests through getGroupList and
 * receives the parsed response in setGroupList, while the presenter fetches through setGroups and
 * offers startLoading.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface FPLevelActivity_Contract {

    interface View extends BaseView<Presenter> {
        void setGroupList(JSONObject jsonObject);
        void getGroupList(Map<String, Object> mRequest);
    }

    interface Presenter extends BasePresenter {
        void setGroups(Map<String, Object> mRequest);
        void startLoading();
    }

}
