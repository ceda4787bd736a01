/*
 * Pairs the face-application list view with its presenter. The view receives list JSON through
 * setList and a cacleFaceAuth result. The presenter holds a page number and a date, fetches
 * through getList or loadMoreData, and exposes cacleFaceAuth for a string list.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FaceApplicationFragment_Contract {
    interface View extends BaseView<Presenter>{
        void setList(JSONObject object);

        void cacleFaceAuthSuccess(JSONObject object);
    }

    interface Presenter extends BasePresenter{
        void loadMoreData();

        void setPage(int page);

        void getList();

        void setDate(String str);

        void cacleFaceAuth(ArrayList<String> arrayList);
    }
}
