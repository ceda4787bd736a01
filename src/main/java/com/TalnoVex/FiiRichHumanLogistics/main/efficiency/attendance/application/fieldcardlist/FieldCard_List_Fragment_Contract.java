/*
 * Declares the two roles for the field clock-in history list: the view receives the raw server
 * reply, and the presenter fetches pages by number.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * @info 外勤记录
 */
public interface FieldCard_List_Fragment_Contract {

    interface View extends BaseView<Presenter>{

        /**
         *  列表数据显示
         */
        void setFieldCardList(JSONObject object);

    }

    /**
     * In the presenter shown, start and loadMoreData both fetch the page last passed to setPage.
     */
    interface Presenter extends BasePresenter{

        /**
         *  开始加载提示
         */
        void startLoading();

        /**
         *  加载更多数据
         */
        void loadMoreData();

        /**
         *  获取外勤记录列表
         */
        void getFieldCardlist(int page);

        /**
         *  设置页面
         */
        void setPage(int page);

    }

}
