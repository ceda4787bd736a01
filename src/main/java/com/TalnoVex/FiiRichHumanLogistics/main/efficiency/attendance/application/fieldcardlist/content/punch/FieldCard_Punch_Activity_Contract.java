/*
 * Links the punch screen with its presenter: the view asks for photo uploads and punch submission,
 * and the presenter answers through setAttachmentInfo and setPunchSuccess.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface FieldCard_Punch_Activity_Contract {

    interface View extends BaseView<Presenter> {
        void setPunchSuccess();  // 提交打卡成功
        void setAttachmentInfo(JSONObject attachmentInfoObj); // 图片上传后获取返回参
    }

    interface Presenter extends BasePresenter {
        /**
         * fileUri receives the file's path; the activity passes file.getPath().
         */
        void uploadAttachment(File file, String fileUri); // 上传图片
        void setPunch(Map<String, String> params); // 提交打卡记录
        void startLoading();
    }
}
