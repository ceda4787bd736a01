/*
 * Declares the view and presenter pair for the late-arrival ranking screen: the view passes search
 * values and displays the JSON response, and the presenter loads it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort.late;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SortFragment_Late_Contract {
    interface View extends BaseView<Presenter> {
        //传递搜索参数
        void getLateList(Map<String, Object> searchMap);
        //传递数据到页面展示
        void setLateList(JSONObject response);
    }

    interface Presenter extends BasePresenter{
        //开始加载数据
        void startLoading();
        //加载迟到数据
        void setLates(Map<String, Object> searchMap);

    }
}
