/*
 * Couples the goods-binding screen with its presenter: the view hands photo files and the bind
 * request to the presenter, which reports back each uploaded attachment and a completed binding.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.addgoods;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public interface AddGoodsBindActivity_Contract {

    interface View extends BaseView<Presenter> {
        void createSuccess();                //物品绑定成功
        void setAttachmentInfo(JSONObject object);              //自定义返回数据
    }

    interface Presenter extends BasePresenter {
        void uploadAttachment(File file);                                 //上传附件
        void bindGoodsEtag(Map<String, String> goodsInfo);                  //物品标签绑定
    }
}
