/*
 * Contract between the search screen and its presenter: the view supplies the search input and
 * shows result pages, and the presenter takes a page number and fetches that page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.searchgoods;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * <p> 描述：物品跟踪搜索页面</p>
 */
public interface GoodsTrackSearchActivity_Contract {

    interface View extends BaseView<Presenter> {

        ArrayList<String> getSearchInfo();

        void setSearchList(JSONObject object);
    }

    interface Presenter extends BasePresenter {

        void setPage(int page);

        void startLoading(); //加载更多

        void getSearchList();
    }
}
