/*
 * Pairs the picture-editing screen with its presenter: the presenter loads detail, deletes
 * attachments by id and uploads a file, while the view takes the detail reply, reloads after a
 * change and supplies the goods code.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public interface GoodsPictureEditActivity_Contract {

    interface Presenter extends BasePresenter {

        void getGoodsTrackDetail();

        void deletePicture(ArrayList<String> attachmentIds);

        void uploadAttachment(File file);
    }

    interface View extends BaseView<Presenter> {

        void setGoodsTrackDetail(JSONObject object);

        void setAttachmentInfo();

        String getGoodsCode();
    }
}
