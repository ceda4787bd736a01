/*
 * Pairs the organization detail screen with its presenter: the view asks the presenter to quit an
 * organization by org code, and the presenter reports a successful quit back through
 * quitOrganizationSuccess.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

/* ****************************************************************
* 代码说明：-组织-
* ***************************************************************/
public interface MPOrganizationActivity_Contract {

    interface Presenter extends BasePresenter {
        void startLoading();//开始加载

        void quitOrganization(String orgCode);//退出团队
    }

    interface View extends BaseView<MPOrganizationActivity_Contract.Presenter> {

        void quitOrganizationSuccess();//退出团队返回成功
    }
}
