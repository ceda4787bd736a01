/*
 * Fetches one page of the notice list for the fragment. getData builds a token-bearing request
 * with the stored page, a limit of 10, the fragment's group id and tabType 2, posts it, and hands
 * the outcome back through a main-looper Handler. A response with success 1 goes to refreshView.
 * Every failure releases the fragment's loading state, and a server-declared failure is passed to
 * NetworkSupplementUtils with a retry that calls start. The page is read only from mpage, so
 * setPage must come before getData or start.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.mine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.SpecialNoticeActivity_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类介绍：- 特别通报-我的通报 Presenter
 * */

public class SpecialNoticeMineFragment_Presenter implements SpecialNoticeActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + SpecialNoticeMineFragment_Presenter.class.getSimpleName();

    private Context mContext;
    private SpecialNoticeMineFragment mView;
    private Handler mainHandler;

    //接口所需传输的参数
    private JSONObject jsonObject;
    /**
     * Page sent with the next request. It stays 0 until setPage is called.
     */
    private int mpage;


    SpecialNoticeMineFragment_Presenter(Context context, SpecialNoticeMineFragment fragment){
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = fragment;
        // The callbacks post their work to this handler, so the view and Toast calls run on the
        // main thread whatever thread OkHttpUtil calls back on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");

        //加入Request传送的JSONObject参数
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page",mpage);
            // Ten records per page: the fragment's comparison of its accumulated size with the
            // server count assumes pages arrive in this size.
            jsonObject.put("limit",10);
            jsonObject.put("newsGroupId",mView.getNewsGroupId());
            jsonObject.put("tabType",2);
            Log.d(TAG, "取得特別通報列表上传信息 " + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //送出Request到后端伺服器
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Message/getSpecialAlarmList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();

                        Toast.makeText(mContext,
                                mContext.getString(R.string.all_use_getData_fail) +
                                        mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "取得特別通報列表 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is cleared before parsing, so it stops on success and on
                        // every failure alike.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {
                                Log.d(TAG, "取得特別通報列表成功 " + result);
                                mView.refreshView(jsonObject);

                            } else {
                                Log.d(TAG, "取得特別通報列表失败 "+ jsonObject.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // The retry goes through start, which resends the
                                                // stored mpage instead of page 1 and leaves the
                                                // fragment's list as it is.
                                                start();
                                            }
                                        });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.all_use_getData_fail) +
                                            mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stores the page, and no request is sent until getData or start runs.
        mpage=page;
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        // start shows the loading indicator before requesting. The fragment's onLoad calls getData
        // directly, so load-more requests do not turn it on.
        mView.setLoadingIndicator(true);
        getData();
    }

}
