package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.content;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-团队内容-
* ***************************************************************/
public interface POContentActivity_Contract {

    interface Presenter extends BasePresenter {
        void getOrganizationInfo(String orgCode);//获取团队信息

        void getOrganizationStaff(String orgCode);//获取团队成员
    }

    interface View extends BaseView<Presenter> {
        /**
         * The reply's "orgInfo" holds the team; runs on the main thread after success 1.
         */
        void setOrganizationInfo(JSONObject object);

        /**
         * The reply's "orgStaffInfo" holds the members; runs on the main thread after success 1.
         */
        void setOrganizationStaff(JSONObject object);

        /**
         * The team whose content is shown; a token refresh asks both requests again with it.
         */
        String getOrganizationCode();
    }
}
