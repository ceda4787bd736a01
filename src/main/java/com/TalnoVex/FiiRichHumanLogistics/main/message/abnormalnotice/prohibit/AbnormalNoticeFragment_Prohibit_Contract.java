/*
 * Pairs the list fragment's view role with its presenter. The view receives each successful server
 * reply through setProhibitList, and the presenter keeps the page and filter type that start and
 * loadMoreData send.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.prohibit;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

/**
 * 告警状态，人员异常or我的异常
 */

public interface AbnormalNoticeFragment_Prohibit_Contract {

    interface View extends BaseView<Presenter> {

        void setProhibitList(JSONObject dataObject);

    }

    interface Presenter extends BasePresenter {

        void startLoading();

        void loadMoreData();

        void setPage(int page);

        void setFilterType(int filterType);

    }

}
