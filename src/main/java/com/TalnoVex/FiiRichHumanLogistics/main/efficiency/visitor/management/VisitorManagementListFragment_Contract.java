/*
 * Links the visitor list fragment with its presenter: the fragment sets page, date and filter
 * type, then calls start or loadMoreData, and JSON replies reach it through
 * setVisitorManagementList.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface VisitorManagementListFragment_Contract {
    interface View extends BaseView<VisitorManagementListFragment_Contract.Presenter> {
        void setVisitorManagementList(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter {
        void getVisitorManagementList();

        void startLoading();

        void loadMoreData();

        void setPage(int page);
        void setDate(String date);
        void setFilterType(int filterType);
    }
}
