/*
 * Contract pairing the reminder-settings view and presenter: the presenter loads all settings and
 * sends single changes by field id and value, and the view receives the whole server reply through
 * getSettingInfo.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.remindsettings;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * ================================================
 * MCP《model、contract、presenter》模式 契约类
 * 蓝牙提醒设置页 View层规定的业务，Presenter层契约规定的方法来实现
 * ================================================
 */
public interface GoodsRemindSettingsActivity_Contract {
    interface View extends BaseView<Presenter> {
        //获取设置项信息
        void getSettingInfo(JSONObject responseInfo);
    }

    interface Presenter extends BasePresenter {
        //显示Loading符号
        void startLoading();

        //获取设置
        void getSetting();

        //设置
        void setSetting(String fieldId, String value);
    }
}
