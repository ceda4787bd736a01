/*
 * View and presenter contract for the face screen: the view receives the face record and upload
 * result as JSON, and the presenter fetches the record and uploads a picture file.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;

import org.json.JSONObject;

public interface FMFaceActivity_Contract {
    interface View extends BaseView<FMFaceActivity_Contract.Presenter> {
        void setFaceInfo(JSONObject jsonObject);

        void setFacePicSuccess(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void getFaceInfo();

        void uploadFacePic(File file);
    }
}
