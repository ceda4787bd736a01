/*
 * MVP contract for the manager search screen: the presenter runs paged searches, and the view
 * supplies the query text with its search mode and receives each page of results as JSON.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FieldCardAddManagerActivity_Contract {

    interface Presenter extends BasePresenter {

        void getSearchList();

        void startLoading();

        void setPage(int page);
    }

    interface View extends BaseView<FieldCardAddManagerActivity_Contract.Presenter> {

        ArrayList<String> getSearchInfo();

        void setSearchList(JSONObject jsonObject);
    }
}
