/*
 * Declares the two sides of the goods-detail screen: the view renders the detail JSON, supplies
 * the goods code, and applies manager or keeper changes, while the presenter loads the detail and
 * sends those changes.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface GoodsDetailActivity_Contract {
    interface View extends BaseView<GoodsDetailActivity_Contract.Presenter> {
        void setGoodsTrackDetail(JSONObject jsonObject);

        String getGoodsCode();

        void updateGoodsInfoSuccess(String stff_id,String type);//type 6管理人，7保管人
    }

    interface Presenter extends BasePresenter {
        void getGoodsTrackDetail();

        void updateGoodsInfo(String opstype, String idcode,String goodsCode,String managerName);//opstype 6管理人，7保管人
    }
}
