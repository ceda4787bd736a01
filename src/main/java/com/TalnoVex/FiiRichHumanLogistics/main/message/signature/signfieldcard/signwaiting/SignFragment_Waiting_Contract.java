/*
 * Contract for the field-card waiting screen: the view receives list responses, and the presenter
 * fetches pages, submits decisions and keeps page and date-filter state for the next fetch.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 考勤等待签核
 */
public interface SignFragment_Waiting_Contract {
    interface View extends BaseView<SignFragment_Waiting_Contract.Presenter> {
        void refreshList(JSONObject result, boolean setRefresh);
    }
    interface Presenter extends BasePresenter {
        void getList(boolean setRefresh);
        /**
         * signStatusInfo holds the decision flag at index 0 and the comment at index 1.
         */
        void setSignatureStatus(ArrayList<String> signStatusInfo, ArrayList<String> applicationCodeArr);
        void setPage(int mPage);

        void setMap(Map<String, String> map);
    }
}
