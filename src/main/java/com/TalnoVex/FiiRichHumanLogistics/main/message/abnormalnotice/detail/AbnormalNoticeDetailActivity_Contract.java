/*
 * Contract between the abnormal notice detail screen and its presenter. The presenter loads the
 * detail and submits update lists; the view shows the detail JSON, supplies the notice code and
 * reacts to a successful update.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface AbnormalNoticeDetailActivity_Contract
{
    interface Presenter extends BasePresenter
    {
        void getAbnormalNewsDetail();
        void updateAbnormalNewsDetail(ArrayList<String> list);
    }
    interface View extends BaseView<Presenter>
    {
        void setAbnormalNewsDetail(JSONObject response);
        String getAbnormalNewsCode();
        void updateSucess();
    }
}
