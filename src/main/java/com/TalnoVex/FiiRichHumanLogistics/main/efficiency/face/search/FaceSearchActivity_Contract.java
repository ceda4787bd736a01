/*
 * Contract between the search screen and its presenter: the view supplies the query and takes raw
 * JSON results, while the presenter takes a page number, fetches the list, and inherits start from
 * BasePresenter.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

public interface FaceSearchActivity_Contract {
    interface View extends BaseView<Presenter> {
        ArrayList<String> getSearchInfo();

        void setSearchList(JSONObject object);
    }

    interface Presenter extends BasePresenter {

        /**
         * 设置分页数
         *
         * @param page 分页数
         */
        void setPage(int page);

        void getSearchList();
    }
}
