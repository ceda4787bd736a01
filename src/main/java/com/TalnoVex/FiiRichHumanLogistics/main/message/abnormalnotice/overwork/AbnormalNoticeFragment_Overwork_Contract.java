/*
 * Links the overwork list fragment and its presenter: the View receives each raw response, and the
 * Presenter needs setPage and setFilterType before start or loadMoreData builds a request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.overwork;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AbnormalNoticeFragment_Overwork_Contract {
    interface View extends BaseView<Presenter> {
        //设置列表数据
        void setOverworkList(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        //(重写)开始加载数据
        void startLoading();

        //加载更多列表
        void loadMoreData();

        //设置页码
        void setPage(int page);

        //设置过滤条件
        void setFilterType(int filterType);

    }
}
