/*
 * Declares the two roles for the staff list. The view receives each page's JSON, and the presenter
 * takes a page number, loads pages, and adds or removes followed staff from a list of strings.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FootprintFragment_StaffList_Contract {

    interface View extends BaseView<Presenter> {
        void setOperatorList(JSONObject object);
    }

    interface Presenter extends BasePresenter {
        void loadMoreData();

        void setPage(int i);

        void startLoading();

        void deleteAttention(ArrayList<String> msg);

        void addAttention(ArrayList<String> msg);
    }
}
