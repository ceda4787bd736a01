/*
 * Defines the view/presenter contract for the face-attendance screen. The presenter sends requests
 * for applications, sign-off status, cancellation and photo upload. The view gets each JSON
 * response through a matching callback.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public interface FaceAttendanceActivity_Contract  {

    interface View extends BaseView<Presenter> {

        void createApplicationSuccess(JSONObject jsonObject);

        void setApplicationDetail(JSONObject jsonObject);

        void updateFaceSignatureStatusSucess(JSONObject jsonObject);

        void cacleFaceAuthSuccess(JSONObject jsonObject);

        void setFacePicSuccess(JSONObject jsonObject);

        void setFaceCameraList(JSONObject object);
    }

    /**
     * updateFaceSignatureStatus gets status 1 from the agree button and 2 from refuse. Every code
     * list sent by the activity holds one element.
     */
    interface Presenter extends BasePresenter {

        //创建人脸认证授权申请
        void createApplication(String staffId, ArrayList<String> opCameraCodeArr);

        //获取申请详情
        void getApplicationDetail(String applicationCode);

        //更新签核状态
        void updateFaceSignatureStatus(int status, ArrayList<String> codeList, String comment);

        //取消人脸认证授权
        void cacleFaceAuth(ArrayList<String> codeList);

        //上传人脸照片
        void uploadFacePic(File fileImg, String staffId);
    }

}
