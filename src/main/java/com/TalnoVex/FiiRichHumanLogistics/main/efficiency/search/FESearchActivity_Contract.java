/*
 * Defines the view–presenter contract for the people search screen. The view supplies search
 * parameters and receives the result JSON. The presenter handles paging, searching, loading more,
 * attention changes and adding staff.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FESearchActivity_Contract {
    interface View extends BaseView<Presenter>{
        ArrayList<String> getSearchInfo();
        void setSearchList(JSONObject people);

    }

    interface Presenter extends BasePresenter{
        void setPage(int page);
        void getSearchList();
        void startLoading();
        void addAttention(ArrayList<String> staffIds);
        void deleteAttention(ArrayList<String> staffIds);
        void setStaffInfo(ArrayList<String> staffInfo);
    }
}
