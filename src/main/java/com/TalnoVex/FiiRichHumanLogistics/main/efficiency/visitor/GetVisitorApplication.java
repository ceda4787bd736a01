/*
 * Base class for the visitor screens. It extends MainApplication and implements the view contract
 * with refreshView and setPresenter versions that only log, so subclasses such as VisitorActivity
 * override them to act.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;

import org.json.JSONObject;

public class GetVisitorApplication extends MainApplication implements GetVisitorApplication_Contract.View {
    private static final String TAG = "[FMP]" + GetVisitorApplication.class.getSimpleName();

    @Override
    public void refreshView(JSONObject JsonObject) {
        Log.d(TAG,"-----------refreshView()-----------");
    }

    @Override
    public void setPresenter(GetVisitorApplication_Contract.Presenter presenter) {
        Log.d(TAG,"-----------setPresenter()-----------");
    }
}
