package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contract pairing the status-list view with its presenter. The view supplies the page info list
 * and receives each reply, and the presenter sends the paged attendance request.
 */
public interface StatusFragment_Contract {
    /**
     * V层（View）interface：view 的接口，实现类必须实现这些方法
     */
    interface View extends BaseView<StatusFragment_Contract.Presenter> {
        /**
         * 获取人员列表方法,供 Presenter 层拉取数据
         */
        void getAttendanceList();

        /**
         * 设置人员状态列表，供 Presenter 层
         *
         * @param: JSONObject
         */
    void setAttendanceList(JSONObject result);

        /**
         * 获取Info数据
         *
         * @return 上页传输信息
         */
        ArrayList<String> getArrayList();
    }

    /**
     * P层（Presenter）interface：Presenter 的接口，实现类必须实现这些方法
     */
    interface Presenter extends BasePresenter {
        /**
         * 设置页面，根据 viewPager 刷新人员详情列表
         *
         * @param mPage：刷新页面
         * @return： none
         */
        void setPage(int mPage);

        /**
         * 设置人员详情，POST
         *
         * @param none
         * @return： none
         */
        void setAttendance();

        /**
         * 准备下拉刷新
         */
        void updateData();

        /**
         * 显示 View 中的加载进度条
         */
        void startLoading();
    }
}
