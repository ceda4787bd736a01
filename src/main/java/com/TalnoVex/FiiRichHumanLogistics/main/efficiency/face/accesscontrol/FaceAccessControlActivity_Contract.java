/*
 * Contract between the face access control presenter and its view. The presenter exposes the
 * requests: application detail, signature status, application creation, cancelling face
 * authorization, and picture upload. The view receives each result as a JSONObject through its own
 * callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public interface FaceAccessControlActivity_Contract {
    interface Presenter extends BasePresenter {
        void getApplicationDetail(String id);
        void updateFaceSignatureStatus(int pageId, ArrayList<String> modelId, String signature);
        void createApplication(Map<String, String> map, ArrayList<String> modelId);
        void cancleFaceAuth(ArrayList<String> modelId);
        void uploadFacePic(File picFile, String url);
    }

    /**
     * Each callback receives the JSONObject produced by one presenter request. setFaceCameraList
     * has no presenter method of the same name.
     */
    interface View extends BaseView<Presenter> {
        void setApplicationDetail(JSONObject result);
        void setFaceCameraList(JSONObject result);
        void cancleFaceAuthSuccess(JSONObject result);
        void createApplicationSuccess(JSONObject result);
        void updateFaceSignatureStatusSucess(JSONObject result);
        void setFacePicSuccess(JSONObject result);
    }
}
