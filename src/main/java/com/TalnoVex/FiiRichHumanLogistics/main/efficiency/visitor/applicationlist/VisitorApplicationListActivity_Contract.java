package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**工时管理 - 访客管理 - 访客Contract接口类*/
public interface VisitorApplicationListActivity_Contract {
// -- FUNCTION
    interface View extends BaseView<VisitorApplicationListActivity_Contract.Presenter> {

    /**
     * Put data to View.
     * @param jsonObject
     */
    void refreshView(JSONObject jsonObject);
    }

    /**
     * View中的Interacter声明的接口
     * 职责：
     * 接收View的交互,请求网络数据
     */
    interface Presenter extends BasePresenter {

        /**GET网络数据*/
        void getData();

        /**
         * 设置Page
         * @param page
         */
        void setPage(int page);

    }
}
