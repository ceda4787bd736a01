/*
 * Links the binding screen and its presenter: the presenter loads a visitor and edits its e-tag
 * binding by application code and ID card number, and the view receives the loaded JSON or an
 * edit-success signal.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.binding;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import org.json.JSONObject;

public interface BindingActivity_Contract {
    interface Presenter extends BasePresenter {
        void getData(String applicationCode, String identificationCardNumber);

        void editVisitorEtagBind(String applicationCode, String identificationCardNumber, String eTagCode, int editType);

    }

    interface View extends BaseView<Presenter> {
        void refreshView(JSONObject object);

        void bandSuccess();

    }
}
