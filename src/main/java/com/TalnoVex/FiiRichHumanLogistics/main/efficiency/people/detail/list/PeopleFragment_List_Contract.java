package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.list;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员列表
 */
public interface PeopleFragment_List_Contract {

    interface View extends BaseView<Presenter> {

        void setPeopleList(JSONObject object);

        void getOperatorList(Map<String, Object> conditions);
    }

    interface Presenter extends BasePresenter {

        /**
         * A null map asks for the stored group and day with no filter.
         */
        void setPeopleList(Map<String, Object> conditions);
    }
}
