package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-团队名单-
* ***************************************************************/
public interface FMTeamListActivity_Contract {

    interface Presenter extends BasePresenter {
        /**
         * Asks for the staff's teams; the answer comes to setOrganizationList.
         */
        void getOrganizationList();//获取团队名单
    }

    interface View extends BaseView<Presenter> {
        /**
         * Runs on the main thread with a reply of success 1, whose "organizationList" holds the teams.
         */
        void setOrganizationList(JSONObject object);//团队名单返回成功
    }
}
