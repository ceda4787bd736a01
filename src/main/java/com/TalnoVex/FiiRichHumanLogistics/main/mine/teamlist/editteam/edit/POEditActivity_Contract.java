package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.edit;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-编辑团队-
* ***************************************************************/
public interface POEditActivity_Contract {

    interface Presenter extends BasePresenter {
        void updateOrganization(String orgCode, String orgName);//修改团队名称
    }

    interface View extends BaseView<Presenter> {
        /**
         * Runs on the main thread, only after a reply with success 1.
         */
        void updateOrganizationSuccess(JSONObject object);//修改团队返回成功
    }
}
