/*
 * Base page fragment that meets the sort View contract with methods that only log, and its
 * getOnOffSortInfo returns null. SortFragment_Presenter holds its view as this type, so
 * setHasLoadData, which is not in the contract, is declared here for the presenter to call;
 * SortFragment_Off overrides all five methods.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.sort;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;

import java.util.Map;

import org.json.JSONObject;

public class SortFragment extends MainFraApplication implements SortFragment_Contract.View{
    private static final String TAG = "[FMP]" + SortFragment.class.getSimpleName();

    public void setHasLoadData(boolean b) {
        Log.d(TAG, "-----------setHasLoadData-----------");
    }
    @Override
    public void setPresenter(SortFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
    }
    @Override
    public void setOnOffSortList(JSONObject objectOnOff) {
        Log.d(TAG, "-----------setOnOffSortList()-----------");
    }
    @Override
    public Map<String, Object> getOnOffSortInfo() {
        Log.d(TAG, "-----------getOnOffSortInfo()-----------");
        return null;
    }
    @Override
    public void getOnOffSortList(Map<String, Object> myMap) {
        Log.d(TAG, "-----------getOnOffSortList()-----------");
    }
}
