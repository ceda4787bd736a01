/*
 * Gives the ranking pages a base view for the sort contract whose methods only log, so subclasses
 * override what they need.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;

import java.util.Map;

import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员效率排行
 */
public class SortFragment extends MainFraApplication implements SortFragment_Contract.View {
    private static final String TAG = "[FMP]" + SortFragment.class.getSimpleName();

    @Override
    public void setPresenter(SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
    }

    @Override
    public void setPeopleSortList(JSONObject object) {
        Log.d(TAG, "-----------setPeopleSortList()-----------");
    }

    /**
     * Returns null here; SortFragment_Presenter calls get on this result when building a request,
     * so any view it is given must override this, as SortFragment_Early does.
     */
    @Override
    public Map<String, Object> getPeopleSortInfo() {
        Log.d(TAG, "-----------getPeopleSortInfo()-----------");
        return null;
    }

    @Override
    public void refreshPeopleSortList(Map<String, Object> temp) {
        Log.d(TAG, "-----------refreshPeopleSortList()-----------");
    }
}
