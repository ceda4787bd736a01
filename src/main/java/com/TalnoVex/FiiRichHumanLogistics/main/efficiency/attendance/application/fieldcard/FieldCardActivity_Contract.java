/*
 * Pairs the field-card screen with its presenter: the view receives manager data and the success
 * signal, while the presenter loads manager info and submits the application map.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard;

import com.TalnoVex.FiiRichHumanLogistics.BasePresenter;
import com.TalnoVex.FiiRichHumanLogistics.BaseView;

import java.util.Map;

import org.json.JSONObject;

public interface FieldCardActivity_Contract {
	interface View extends BaseView<Presenter> {

		void getManagerList(JSONObject body);

		void setApplicationSuccess();
	}

	interface Presenter extends BasePresenter {

		void startLoading();

		void getManagerInfo();

		void setApplication(Map<String, String> applyInfo);
	}
}
