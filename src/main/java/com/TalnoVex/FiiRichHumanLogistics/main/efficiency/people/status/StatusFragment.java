/*
 * Base view for the status fragments, whose contract methods only log. getArrayList returns null
 * here, while StatusFragment_Presenter copies that list in its constructor, so a view given to
 * that presenter must return a real list.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.status;

import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能描述：人员状态 Fragment 基类
 */
public class StatusFragment extends MainFraApplication implements StatusFragment_Contract.View {

    private static final String TAG = "[FMP]" + StatusFragment.class.getSimpleName();//TAG,调试用

    @Override
    public ArrayList<String> getArrayList() {
        Log.d(TAG, "-----------getArrayList()-----------");
        return null;
    }

    @Override
    public void setAttendanceList(JSONObject object) {
        Log.d(TAG, "-----------setAttendanceList()-----------");
    }

    @Override
    public void getAttendanceList() {
        Log.d(TAG, "-----------getAttendanceList()-----------");
    }

    /**
     * StatusFragment_Presenter calls this with true after each successful reply; this class only
     * logs it.
     */
    public void setHasLoadData(boolean b) {
        Log.d(TAG, "-----------setHasLoadData-----------" + b);
    }

    @Override
    public void setPresenter(StatusFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
    }

    /*
     * 数据加载方法完成
     */
    public void loadComplete() {
        Log.d(TAG, "-----------getAttendanceList()-----------");
    }

}
