/*
 * Contract between the search screen and its presenter. The view receives the raw server response,
 * and the presenter keeps the page and search text, which must be set before a request is made.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.management.search;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * Contract层
 */
public interface VisitorSearchActivity_Contract {

    interface View extends BaseView<VisitorSearchActivity_Contract.Presenter> {
        void setVisitorManagementList(JSONObject jsonObject);
    }

    interface Presenter extends BasePresenter{
        void setPage(int page);
        void loadMoreData();
        void setSearchValue(String searchValue);
        void getVisitorManagementList();
    }
}
