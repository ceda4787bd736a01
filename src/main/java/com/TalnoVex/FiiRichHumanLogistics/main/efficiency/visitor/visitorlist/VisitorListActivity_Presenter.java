/*
 * Fetches one page of the visitor list per call and hands the reply to VisitorListActivity on the
 * main thread. The activity sets the page and the date filter through setPage and setDate before
 * it calls start or getData; sDate must be set before the first request, since getData compares it
 * with an empty string. start shows the loading indicator and then fetches, while the activity's
 * load-more calls getData alone.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.visitorlist;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitorListActivity_Presenter implements VisitorListActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + VisitorListActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private VisitorListActivity mView;
    private JSONObject object;
    private String sDate;

    private Handler mainHandler;

    private int mPage;

    VisitorListActivity_Presenter(Context context, VisitorListActivity activity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = activity;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getData() {
        try {
            // Each request asks for page mPage with ten items per page.
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("page", mPage);
            object.put("limit", 10);
            // An empty date leaves the date key out, so the request is unfiltered.
            if (!sDate.equals("")) {
                object.put("date", sDate);
            }
            Log.d(TAG, "访客列表页面上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://hr-backend.example/Staff_management_app/Home/Visitor/getVisitList", object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure ends the pending load-more so scrolling can trigger it again,
                        // clears the indicator and asks the user to try again.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e.getMessage());

            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject info = new JSONObject(result);
                            if (info.getInt("success") == 1) {
                                Log.d(TAG, "获取数据访客成功 " + result);
                                // refreshView appends the rows, and it is also where the
                                // activity's page count advances.
                                mView.refreshView(info);
                            } else {
                                Log.d(TAG, "获取数据访客失败 " + info.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(info, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry runs start, which sends the same mPage again
                                        // because nothing changes the page on failure.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed only ends the load; no message is
                            // shown.
                            e.printStackTrace();
                            mView.loadComplete();
                        }
                    }
                });

            }
        });
    }


    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void setDate(String date) {
        sDate = date;
    }

    @Override
    public void start() {
        mView.setLoadingIndicator(true);
        getData();
    }
}
