/*
 * Pairs the goods-tracking screen with its presenter: the view receives each parsed reply through
 * setGoodsList, and the presenter keeps the page and filter values that its request methods read.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * @Description:物品追踪Contract
 */
public interface GoodsTrackActivity_Contract {
    interface View extends BaseView<Presenter> {
        void setGoodsList(JSONObject goodsObject);
    }

    interface Presenter extends BasePresenter {
        void startLoading();

        void loadMoreData();

        void setPage(int page);

        void setgoodsBrandIdArr(String goodsBrandIdArr);

        void setgoodsTypeId(String goodsTypeId);

        void getGoodsList();
    }
}
