/*
 * Sends the attention-list and cancel requests for the fragment and hands the replies back to it.
 * Each request builds a token object from TokenJSONObject, adds its own fields, and posts it with
 * OkHttpUtil. Every callback is re-posted to the main looper before it touches the view. Page
 * requests use mpage, which the fragment sets before start() or loadMoreData(). A reply with
 * success 1 goes to setOperatorList or deleteAttentionSucess. Other replies go to
 * NetworkSupplementUtils, whose retry repeats the same request. Both request kinds build their
 * body in the shared objectOperator field.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.specialattention;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the special attention list
 */

public class FootprintFragment_attention_Presenter implements FootprintFragment_attention_Contract.Presenter{

    private final static String TAG = "[FMP]"+FootprintFragment_attention_Presenter.class.getSimpleName();

    private Context mContext;
    private FootprintFragment_attention mView;
    private JSONObject objectOperator;
    /**
     * Built on the context's main looper. View and Toast calls from the OkHttpUtil callbacks run
     * through it, whatever thread the callback runs on.
     */
    private Handler mainHandler;
    /**
     * Page number for the next list request. start() and loadMoreData() read it and do not change
     * it.
     */
    private int mpage;

    FootprintFragment_attention_Presenter(Context mContext, FootprintFragment_attention mView){
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void setPage(int page) {
        this.mpage = page;
    }

    @Override
    public void start() {
        // First or refreshed load. It shows the indicator, unlike loadMoreData, which relies on
        // the list footer.
        Log.d(TAG, "-----------start()-----------");
        startLoading();
        getOperatorList(mpage);
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData(){
        Log.d(TAG, "-----------loadMoreData()-----------");
        getOperatorList(mpage);
    }

    /**
     * Requests one page of the attention list
     */
    private void getOperatorList(int page) {
        Log.d(TAG, "-----------loadAbnormalLeaveWork()-----------");
        try {
            TokenJSONObject jsonObject = new TokenJSONObject(mContext);
            objectOperator = jsonObject.getTokenVersionObject();
            objectOperator.put("page",page);
            objectOperator.put("limit",10);
            Log.d(TAG, "\u7279\u522b\u5173\u5fc3\u5217\u8868\u9875\u9762\u4e0a\u4f20\u4fe1\u606f "+objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Footprint/getOpFootprintSubscriptionList", objectOperator, new OkHttpUtil.OkCallback(){
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "\u83b7\u53d6\u7279\u522b\u5173\u5fc3\u5217\u8868\u5931\u8d25 "+e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject objectResult = new JSONObject(result);
                            // Only success == 1 counts as success. The shared handler's retry
                            // calls start(), which re-requests the current page with the
                            // indicator. A reply without "success" throws JSONException; the
                            // footer is then reset.
                            if (objectResult.getInt("success")==1){
                                Log.d(TAG, "\u83b7\u53d6\u7279\u522b\u5173\u5fc3\u5217\u8868\u6210\u529f "+result);
                                mView.setOperatorList(objectResult);
                            }else {
                                Log.d(TAG, "\u83b7\u53d6\u6570\u636e\u5931\u8d25 "+objectResult.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(objectResult, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels the attention for the given staff
     */
    @Override
    public void deleteAttention(final ArrayList<String> staffIdList) {
        Log.d(TAG, "-----------deleteAttention()-----------");
        mView.setLoadingIndicator(true);
        try {
            TokenJSONObject jsonObject = new TokenJSONObject(mContext);
            objectOperator = jsonObject.getTokenVersionObject();
            objectOperator.put("staffIdArr", new JSONArray(staffIdList));
            Log.d(TAG, "\u53d6\u6d88\u5173\u6ce8\u4e0a\u4f20\u4fe1\u606f "+objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Footprint/deleteFootprintSubscriptionStaff", objectOperator, new OkHttpUtil.OkCallback(){
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25 "+e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject objectResult = new JSONObject(result);
                            if (objectResult.getInt("success")==1){
                                Log.d(TAG, "\u53d6\u6d88\u5173\u6ce8\u6210\u529f "+result);
                                mView.deleteAttentionSucess(objectResult);
                            }else {
                                // A missing "reason" does not stop the message and the shared
                                // handling below.
                                objectResult.optString("reason");
                                Log.d(TAG, "\u53d6\u6d88\u5173\u6ce8\u5931\u8d25 "+objectResult.toString());
                                //show the per-staff result messages
                                if (!objectResult.isNull("deleteResultInfo")) {
                                    StringBuilder stringBuffer = new StringBuilder();
                                    stringBuffer.append("");
                                    try {
                                        JSONArray jsonArrays = objectResult.getJSONArray("deleteResultInfo");
                                        for (int i = 0; i < jsonArrays.length(); i++) {
                                            JSONObject json = jsonArrays.getJSONObject(i);
                                            stringBuffer.append(json.getString("staffInfo"));
                                            stringBuffer.append(json.getString("deleteMsg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(mContext, mContext.getString(R.string.status_item_cancleattention)+stringBuffer, Toast.LENGTH_LONG).show();
                                }
                                // Only replies carrying "code" go to the shared handler. Its retry
                                // repeats the delete.
                                if (!objectResult.isNull("code")){
                                    Log.d(TAG, "\u83b7\u53d6\u6570\u636e\u5931\u8d25 "+objectResult.toString());
                                    NetworkSupplementUtils.HandlingExceptions(objectResult, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            deleteAttention(staffIdList);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
