/*
 * Loads the details of one abnormal notice and sends the user's reply to it for the detail screen.
 * Each request builds a token/version JSON body from TokenJSONObject, adds the notice code taken
 * from the view, and posts it through OkHttpUtil. Every callback result is handed to mainHandler,
 * so the view and Toast calls run on the main looper. Callers use start() to load the details,
 * because it turns the loading indicator on first, while updateAbnormalNewsDetail turns it on
 * itself. When the server does not report success, the response goes to
 * NetworkSupplementUtils.HandlingExceptions with a Refresh callback that runs the same request
 * again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PS：异常消息的详情的Presenter层
 **/
public class AbnormalNoticeDetailActivity_Presenter implements AbnormalNoticeDetailActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + AbnormalNoticeDetailActivity_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * The concrete activity is held rather than the contract view, because it is also used for
     * getString when building toast text.
     */
    private AbnormalNoticeDetailActivity mView;

    /**
     * Each request body is rebuilt on every call, so these fields only keep the most recently sent
     * body.
     */
    private JSONObject objectDetail;
    private JSONObject objectUpdate;

    /**
     * The callbacks post through this handler, so only the main looper's thread touches the view.
     */
    private Handler mainHandler;

    AbnormalNoticeDetailActivity_Presenter(Context mContext, AbnormalNoticeDetailActivity mView){
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;

        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getAbnormalNewsDetail() {
        Log.d(TAG, "-----------getAbnormalNewsDetail()-----------");
        try {
            objectDetail = new TokenJSONObject(mContext).getTokenVersionObject();
            // The notice code comes from the view each time, so a retry from refreshData reloads
            // whatever notice the view currently shows.
            objectDetail.put("abnormalNewsCode", mView.getAbnormalNewsCode());
            Log.d(TAG, "异常消息详情上传信息 " + objectDetail.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance()
                .doPost("https://api.example/Staff_management_app/Home/Message/getAbnormalNewsDetail", objectDetail, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // This turns off the indicator that start() turned on, on both the
                                // failure path and the response path.
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取异常消息详情失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Only success == 1 counts as success. Any other value goes to
                                    // HandlingExceptions, and a missing key throws JSONException,
                                    // which shows the failure message.
                                    if (response.getInt("success") == 1) {
                                        Log.d(TAG, "获取异常消息详情成功 " + result);
                                        mView.setAbnormalNewsDetail(response);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + response.toString());
                                        // The fallback text and a Refresh are passed on;
                                        // refreshData calls start(), which turns the indicator on
                                        // again and repeats the whole fetch.
                                        NetworkSupplementUtils.HandlingExceptions(response,mContext,mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh(){
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void updateAbnormalNewsDetail(final ArrayList<String> upLoadData) {
        Log.d(TAG, "-----------updateAbnormalNewsDetail()-----------");
        // The indicator is turned on here because, unlike the fetch, the update is not started
        // through start().
        mView.setLoadingIndicator(true);
        try {
            objectUpdate = new TokenJSONObject(mContext).getTokenVersionObject();
            objectUpdate.put("abnormalNewsCode", mView.getAbnormalNewsCode());
            // upLoadData is read by position: 0 abnormal type, 1 control flag, 2 reply type id, 3
            // reply content. With fewer than four entries, get throws IndexOutOfBoundsException,
            // and this JSONException catch does not handle it.
            objectUpdate.put("abnormalType", upLoadData.get(0));
            // The flag is sent as a number, so "1" becomes 1. Text that is not a number throws
            // NumberFormatException, which this catch does not handle.
            objectUpdate.put("abnormalDescriptionControlFlag", Integer.parseInt(upLoadData.get(1)));
            objectUpdate.put("replyTypeId", upLoadData.get(2));
            objectUpdate.put("replyContent", upLoadData.get(3));
            Log.d(TAG, "更新异常消息详情上传信息 " + objectUpdate.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance()
                .doPost("https://api.example/Staff_management_app/Home/Message/updateAbnormalNewsDetail", objectUpdate, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "更新异常消息详情失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject response = new JSONObject(result);
                                    // Only success == 1 calls updateSucess. A missing "success"
                                    // key or a body that is not JSON ends in the catch below,
                                    // which shows the post-failure toast.
                                    if (response.getInt("success") == 1) {
                                        Log.d(TAG, "更新异常消息详情成功 " + result);
                                        mView.updateSucess();
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + response.toString());
                                        // The retry keeps the same upLoadData list through the
                                        // captured final parameter, so the body is rebuilt from
                                        // the same four values.
                                        NetworkSupplementUtils.HandlingExceptions(response,mContext,mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh(){
                                            @Override
                                            public void refreshData() {

                                                // This retry sends the update again.
                                                updateAbnormalNewsDetail(upLoadData);                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A response that cannot be parsed counts as a failed post,
                                    // and the indicator was already turned off above.
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // The indicator goes on before the request so that each callback path has something to
        // turn off.
        mView.setLoadingIndicator(true);
        getAbnormalNewsDetail();
    }
}
