package com.TalnoVex.FiiRichHumanLogistics.main.message.care;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * The activity implements View. The Presenter keeps the current page and the latest response, and
 * the View pulls that response after being told to refresh.
 */
public interface FMCareActivity_Contract {
    // 布局参数 留给view中
    interface View extends BaseView<FMCareActivity_Contract.Presenter> {

        /**
         * 设置消息
         */
        void setMessageList();

    }

    // Model层 数据层 留给presenter中
    interface Presenter extends BasePresenter {

        /**
         * 开始显示进度
         */
        void startLoading();

        /**
         * 刷新信息
         */
        void updateData();

        /**
         * 获取消息
         * @return 消息
         */
        JSONObject getMessages();

        /**
         * 设置消息
         * @param messageList 消息列表
         */
        void setMessages(JSONObject messageList);

        /**
         * 请求关怀通知页数
         * @param page 页数
         */
        void setPage(int page);

        /**
         * 获取当前请求的关怀通知页数
         * @return 页数
         */
        int getPage();

    }
}
