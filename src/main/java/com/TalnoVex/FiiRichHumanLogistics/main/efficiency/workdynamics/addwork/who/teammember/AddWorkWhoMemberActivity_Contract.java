/*
 * Pairs the staff-list presenter with its view: the view supplies the flag and codes that shape
 * the request and receives the reply, and the presenter starts and performs the load.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * 描述: 添加职动页面的谁可见
 */

public interface AddWorkWhoMemberActivity_Contract {
    interface Presenter extends BasePresenter{
        void startLoading();
        void getOrganizationStaffInfo();
    }
    interface View extends BaseView<Presenter>{
        void getOrganizationStaffList(JSONObject object);
        String getOrganizationCode();
        int getFlag();
        String getWorkStoryCode();
    }
}
