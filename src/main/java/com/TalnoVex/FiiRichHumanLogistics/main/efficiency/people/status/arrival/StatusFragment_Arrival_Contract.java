/*
 * Declares the view and presenter pair for the paged list of staff actually present: the view
 * supplies the filter values and shows the results, and the presenter loads, reloads and pages
 * them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status.arrival;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface StatusFragment_Arrival_Contract {
    interface View extends BaseView<Presenter> {
        //获取搜索条件
        ArrayList<String> getArrayList();

        //加载实到人员
        void getAttendanceList();

        //传递实到人员到页面展示
        void setAttendanceList(JSONObject response);
    }

    interface Presenter extends BasePresenter {
        //开始加载数据
        void startLoading();

        //加载更新数据
        void updateData();

        //设置页码
        void setPage(int page);

        //加载实到人员
        void setAttendance();
    }
}
