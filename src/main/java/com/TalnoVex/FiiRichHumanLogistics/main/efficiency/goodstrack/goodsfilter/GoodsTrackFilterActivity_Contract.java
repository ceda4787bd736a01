package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsfilter;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * ================================================
 * MCP《model、contract、presenter》模式 第二层
 * 物品履历筛选列表 -- contract层，连接View与Presenter
 * <p>
 * ================================================
 */
public interface GoodsTrackFilterActivity_Contract {

    interface View extends BaseView<Presenter> {

        /**
         * The goods types, each with its brands, as the server answers them.
         */
        void setGoodsTrackFilter(JSONObject object);
    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void getGoodsTrackFilter();
    }
}
