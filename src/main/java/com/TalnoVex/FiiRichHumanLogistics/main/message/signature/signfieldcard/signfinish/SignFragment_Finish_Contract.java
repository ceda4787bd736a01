/*
 * Pairs the presenter and view of the finished field-card signature list. The presenter takes a
 * page number and an optional date-filter map before fetching, and the view receives each page's
 * response.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface SignFragment_Finish_Contract {
    interface Presenter extends BasePresenter {
        void getList();

        void setPage(int page);

        void setMap(Map<String, String> myMap);
    }

    interface View extends BaseView<SignFragment_Finish_Contract.Presenter> {

        void setList(JSONObject object);
    }
}
