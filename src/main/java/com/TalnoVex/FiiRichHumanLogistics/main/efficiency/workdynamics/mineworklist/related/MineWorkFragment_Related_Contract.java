/*
 * Declares the paired view and presenter for a fragment's paged list of work dynamics. The list is
 * filtered by an acdId and an optional date range. The view supplies the id and receives the raw
 * JSON reply.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.related;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface MineWorkFragment_Related_Contract {
    interface View extends BaseView<Presenter>{
        String getAcdId();

        void setWorkDynamicsList(JSONObject jsonObjectResult);

        void setWorkDynamicsFilter(Map<String, String> mapFilter);

    }

    interface Presenter extends BasePresenter{
        void startLoading();

        /**
         * Sends one request for the given page, with the date keys taken from map when it is not
         * null.
         */
        void getWorkDynamicsList(int page,Map<String, String> map);

        void loadMoreData();

        void setPage(int newPage);

        void setMap(Map<String, String> map);
    }
}
