/*
 * Declares the two sides of the add-work-story screen. The presenter fetches the Bg location info,
 * the who-can-see list and goods details, uploads attachments and creates the story. The View
 * receives each successful server reply through the matching setter or createSuccess.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface AddWorkDynamicsActivity_Contract {

    interface View extends BaseView<Presenter> {
        void setBgLocationInfo(JSONObject jsonObject);

        void setWhoSeeList(JSONObject jsonObject);

        void setAttachmentInfo(JSONObject jsonObject);

        void createSuccess();

        void setGoodsInfo(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {

        void getBgLocationInfo();

        void getWhoSeeList();

        void startLoading();

        void uploadAttachment(Map<String, String> map, File file);

        void createWorkDynamic(Map<String, Object> map);

        void getGoodsInfo(String goodsCode);

    }
}
