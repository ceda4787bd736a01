/*
 * Defines the footprint detail screen's view and presenter roles. The view receives the place JSON
 * and supplies the staff id, and the presenter fetches places for a date.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.detail;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface FootprintFragment_detail_Contract {
    interface View extends BaseView<Presenter> {
        /**
         * 页面获取的详细信息
         */
        void setPlaceList(JSONObject result);

        /**
         * Staff whose footprint is shown; the presenter sends it with every request.
         */
        String getStaffId();
    }

    interface Presenter extends BasePresenter {
        /**
         * 获取坐标点列表
         * @param dateSet 日期(yyyy-MM-dd), 为null时取当天
         */
        void getPlaceList(String dateSet);
    }
}
