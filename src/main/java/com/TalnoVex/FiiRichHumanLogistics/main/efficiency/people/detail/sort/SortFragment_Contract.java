/*
 * Defines the view and presenter halves of the people ranking screen: the presenter loads ranking
 * data and pushes it to the view, and reads the view's ranking parameters when building each
 * request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

/**
 * @功能描述 效率报告界面  明细  人员效率排行
 */
public interface SortFragment_Contract {
    /**
     * @功能描述 UI布局设定
     * @入口参数
     * @返回参数
     */
    interface View extends BaseView<Presenter> {
        void setPeopleSortList(JSONObject object);

        Map<String, Object> getPeopleSortInfo();

        void refreshPeopleSortList(Map<String, Object> temp);
    }

    /**
     * @功能描述 新数据请求
     * @入口参数
     * @返回参数
     */
    interface Presenter extends BasePresenter {
        void startLoading();
        void setPeopleSort(Map<String, Object> param);
    }
}
