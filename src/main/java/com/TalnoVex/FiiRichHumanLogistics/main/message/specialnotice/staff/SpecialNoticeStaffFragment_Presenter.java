/*
 * Fetches one page of staff special-notice rows for the fragment and hands the parsed reply back
 * on the main thread. The fragment sets the page with setPage, then calls start for a first load
 * (loading indicator on) or getData directly for a pull-up. Each request sends the page, a page
 * size of 10 and the fragment's news group id. A reply with success 1 goes to refreshView. Other
 * replies and network failures end the list footer, and a server error can retry through start
 * with the same page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.staff;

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

public class SpecialNoticeStaffFragment_Presenter implements SpecialNoticeActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + SpecialNoticeStaffFragment_Presenter.class.getSimpleName();


    private Context mContext;
    /**
     * Callbacks are posted to the main looper, so the view is touched on the main thread whatever
     * thread the HTTP callback runs on.
     */
    private Handler mainHandler;

    private SpecialNoticeStaffFragment mView;
    private JSONObject jsonObject;
    /**
     * Page number for the next request. It stays set after the request is sent, so a retry through
     * start asks for the same page again.
     */
    private int mpage;


    SpecialNoticeStaffFragment_Presenter(Context mContext, SpecialNoticeStaffFragment mview) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mview;
        mainHandler = new Handler(mContext.getMainLooper());


    }

    @Override
    public void getData() {
        Log.d(TAG, "-----------getData()-----------");

        try {
            // The body starts from the token and version object and then gets the paging fields
            // added.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();

            jsonObject.put("page", mpage);
            // Page size asked of the server.
            jsonObject.put("limit", 10);
            jsonObject.put("newsGroupId", mView.getNewsGroupId());
            jsonObject.put("tabType", 1);
            // the request carries the login token, so only the paging fields are logged
            Log.d(TAG, "取得特別通報列表上传信息 page=" + mpage + " newsGroupId=" + mView.getNewsGroupId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Message/getSpecialAlarmList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clears both the indicator that start turned on and the pull-up footer,
                        // then asks the user to try again.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取得特別通報列表 " + e);
            }

            @Override
            public void onResponse(final String result) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is cleared before parsing, so it goes off for every reply,
                        // good or bad.
                        mView.setLoadingIndicator(false);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Both a missing success key and text that is not JSON end up in the
                            // JSONException branch below.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "取得特別通報列表成功 " + result);
                                mView.refreshView(jsonObject);

                            } else {
                                Log.d(TAG, "取得特別通報列表失败 " + jsonObject.toString());
                                mView.loadComplete();
                                // The shared handler deals with the error reply. Its refresh hook
                                // calls start, which sends the same mpage again with the indicator
                                // on.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext,
                                        mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {

                                            @Override
                                            public void refreshData() {
                                                start();
                                            }

                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                    + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });


            }
        });
    }


    @Override
    public void setPage(int page) {
        // Only stores the value; it is used at the next getData.
        mpage = page;
    }


    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");


        // Indicator on, then the request; every reply or failure callback turns it off.
        mView.setLoadingIndicator(true);

        getData();
    }
}
