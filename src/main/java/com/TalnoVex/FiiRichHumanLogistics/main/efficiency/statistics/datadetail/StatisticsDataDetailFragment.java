/*
 * Gives the statistics detail fragments default view methods that only log, with getStatisticsType
 * returning 0 until a subclass overrides it.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;

import org.json.JSONObject;

public class StatisticsDataDetailFragment extends MainFraApplication implements StatisticsDataDetailFragment_Contract.View {

    private static final String TAG = "[FMP]" + StatisticsDataDetailFragment.class.getSimpleName();

    @Override
    public void setStatisticsDetailList(JSONObject objectStatistics) {
        Log.d(TAG, "-----------setStatisticsDetailList()-----------");
    }

    @Override
    public int getStatisticsType() {
        Log.d(TAG, "-----------getStatisticsType()-----------");
        return 0;
    }

    @Override
    public void setPresenter(StatisticsDataDetailFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
    }

    /**
     * Not part of the contract, so the presenter, which calls it on failures, holds this class as
     * its view type rather than the interface.
     */
    public void loadComplete() {
        Log.d(TAG, "-----------loadComplete()-----------");
    }
}
