/*
 * Stub view for the statistics contract whose methods only log, so neither the list data nor the
 * presenter is kept. getActiveFlag returns 0, which the presenter sends as activeFlag in each list
 * request. loadComplete sits outside the contract, and the presenter calls it when a list load
 * ends without data.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;

import org.json.JSONObject;

public class StatisticsActiveFragment extends MainFraApplication implements StatisticsActiveFragment_Contract.View {

    private static final String TAG = "[FMP]" + StatisticsActiveFragment.class.getSimpleName();

    @Override
    public int getActiveFlag() {
        return 0;
    }

    @Override
    public void setActiveOperatorList(JSONObject object) {
        Log.d(TAG, "-----------setActiveOperatorList()-----------");
    }

    @Override
    public void setPresenter(StatisticsActiveFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
    }

    public void loadComplete() {
        Log.d(TAG, "-----------loadComplete()-----------");
    }
}
