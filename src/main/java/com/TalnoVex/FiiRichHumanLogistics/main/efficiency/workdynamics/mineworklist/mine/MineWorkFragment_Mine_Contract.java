/*
 * Defines the calls between the list screen and its presenter. The view gives the acdId and
 * receives the list response, a delete response and a filter map. The presenter keeps the page and
 * filter, and it runs list loads and deletes by code.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface MineWorkFragment_Mine_Contract{
    interface View  extends  BaseView<Presenter> {

        String getAcdId();

        void setWorkDynamicsList(JSONObject workDynamics);

        void deleteMineSucess(JSONObject workDynamics);

        void setWorkDynamicsFilter(Map<String, String> map);
    }

    interface Presenter extends  BasePresenter {

        void loadMoreData();

        void startLoading();

        void getWorkDynamicsList(int page, Map<String, String> map);


        void deleteMineWorkDynamics(ArrayList<String> arrayList);

        void setPage(int page);

        void setMap(Map<String, String> map);
    }
}
