/*
 * Defines the contract for one abnormal-statistics page. The presenter sends requests for a
 * summary, a by-day trend and a by-week trend for one abnormal type. The view receives each reply
 * as a JSONObject through the matching setter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface StatisticsAbnormalFragment_Contract {

    interface View extends BaseView<Presenter> {
        void setAbnormalStatisticsInfo(JSONObject object);
        void setAbnormalStatisticsTendencyByDay(JSONObject object);
        void setAbnormalStatisticsTendencyByWeek(JSONObject object);
    }

    interface Presenter extends BasePresenter {

        /**
         * 获取人员异常统计资讯
         * @param type 异常类型
         * @param flag 获取日列表的模式
         *             custom： 3
         * @param map 自定义模式时，日期信息封装成HashMap
         *            非自定义模式可置为null
         */
        void  getAbnormalStatisticsInfo(int type, int flag, Map<String, String> map);
        /**
         * Starts all three requests at once, using the type stored through setAbnotmaltype.
         */
        void startLoading();
        /**
         * 获取按日统计人员异常资讯
         */
        void getAbnormalStatisticsTendencyByDay(int type, int flag, Map<String, String> map);
        /**
         * 获取按周统计人员异常资讯
         */
        void getAbnormalStatisticsTendencyByWeek(int type, int flag, Map<String, Integer> map);
        /**
         * Stores the abnormal type only and starts no request, so it has to be called before
         * startLoading for the type to be sent.
         */
        void setAbnotmaltype(int abnormaltype);
    }

}
