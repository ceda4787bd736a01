/*
 * Pairs the field-card detail screen with its presenter: the view shows detail JSON, supplies the
 * application code and handles a successful update, and the presenter loads details and submits
 * decisions.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SignFieldcard_Detail_Activity_Contract {
    interface View extends BaseView<Presenter> {
        void setFieldCardDetail(JSONObject job);
        String getApplicationCode();
        void setUpdateSucess();
    }

    interface Presenter extends BasePresenter {
        void getFieldCardDeatial(String applicationcode);
        void startLoading();
        void setUpdateSignatureStatus(Map<String,String> map);
    }
}
