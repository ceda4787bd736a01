/*
 * Pairs the detail screen with its presenter. The view receives the detail reply and the
 * update-success reply as raw JSON. The presenter fetches the detail by application code and posts
 * an agree or refuse flag with a comment for a list of codes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface SignMyFaceDetailActivity_Contract {
    interface View extends BaseView<Presenter>{
        void setApplicationDetail(JSONObject json);
        void updateFaceSignatureStatusSucess(JSONObject json);
    }

    interface Presenter extends BasePresenter{
        void getApplicationDetail(String applicationCode);
        void updateFaceSignatureStatus(int signatureFlag, ArrayList<String> applicationCodeArr, String comment);
    }
}
