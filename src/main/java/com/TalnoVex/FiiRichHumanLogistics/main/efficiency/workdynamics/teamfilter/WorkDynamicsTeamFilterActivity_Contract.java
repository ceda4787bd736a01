/*
 * Pairs the team-filter page with its presenter: the presenter loads the organization list and
 * passes the server's JSON object to the view through setOrganizationList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.teamfilter;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * 功能：工作动态-团队筛选项目框架
 */
public interface WorkDynamicsTeamFilterActivity_Contract {

    //页面部分
    interface View extends BaseView<Presenter> {
        void setOrganizationList(JSONObject jsonObject);
    }

    //控制部分
    interface Presenter extends BasePresenter {
        //加载状态指示
        void startLoading();

        //页面列表：获取组织列表（团队列表查询）
        void getOrganizationList();
    }
}
