package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

/**
 * <HTML>
 * <BODY>
 * This Java file is used for MVP
 * WorkDynamicsActivity_Contract contains View and Presenter, they are assembling together
 * View : define the methods of the activity
 * Presenter : define the methods of the function which is data processing
 * </BODY>
 * </HTML>
 */

public interface WorkDynamicsActivity_Contract {

    /**
     * The list screen gets the whole response object and pulls the list out of it itself.
     */
    interface View extends BaseView<Presenter> {

        //显示得到的数据
        void setWorkDynamicsList(JSONObject jsonObject);

        /**
         * Shows the current filter values to the user.
         */
        void setWorkDynamicsFilter(Map<String, String> map);
    }

    interface Presenter extends BasePresenter {

        //activity初始化请求数据
        void startLoading();

        //触底加载
        void loadMoreData();

        //获取工作动态列表数据
        void getWorkDynamicsList(int nPage, Map<String, String> map);

        //分页
        void setPage(int nPage);

        //筛选
        void setMap(Map<String, String> map);

        /**
         * Takes JSON array text. The presenter parses it, and an empty string sends no
         * organization filter.
         */
        void setOrgIdArr(String orgIdArr);
    }
}
