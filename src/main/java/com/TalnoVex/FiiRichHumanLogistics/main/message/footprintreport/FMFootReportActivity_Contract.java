/*
 * Declares the view/presenter pair for the footprint report list: the view receives each
 * successful response object, and the presenter loads whichever page setPage last chose.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.footprintreport;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public class FMFootReportActivity_Contract {
    interface View extends BaseView<Presenter>{
        void setFootReportList(JSONObject object);
    }
    interface Presenter extends BasePresenter{
        void startLoading();
        void loadMoreData();
        void setPage(int page);
    }
}
