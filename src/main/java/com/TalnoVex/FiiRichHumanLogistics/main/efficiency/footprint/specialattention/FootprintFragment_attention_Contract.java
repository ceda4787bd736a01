/*
 * Pairs a view that receives each page reply through setOperatorList with a presenter that pages
 * the list using setPage, start and loadMoreData, and cancels attention by staff id.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.specialattention;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FootprintFragment_attention_Contract {
    interface View extends BaseView<Presenter> {
        void setOperatorList(JSONObject object);
    }
    interface Presenter extends BasePresenter {
        void startLoading();
        void setPage(int page);
        void deleteAttention(ArrayList<String> staffIdList);
        void loadMoreData();
    }
}
