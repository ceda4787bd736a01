/*
 * Declares both sides of the leave-work notice list: the view receives each raw result page, and
 * the presenter is told the page and filter before start or loadMoreData sends the request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.leavework;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface AbnormalNoticeFragment_LeaveWork_Contract {
    interface View extends BaseView<Presenter> {
        void setLeaveworkList(JSONObject result);
    }

    interface Presenter extends BasePresenter {
        void loadMoreData();

        void setPage(int page);

        void setFilterType(int fraChangeFlag);

        void startLoading();
    }
}
