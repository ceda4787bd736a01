/*
 * Fetches one page of face-attendance applications for ApplicationAttendanceFragment and hands the
 * result back to it. The fragment sets page and, if it has one, date before calling start, which
 * shows the loading indicator, or loadMoreData, which does not. Both of them run getList. getList
 * posts a JSON body that carries the token, page, limit 10 and the date when one is set. Each
 * network callback is posted to the main thread before it touches the view.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.attendance;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.access.ApplicationAccessFragment_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationAttendanceFragment_Presenter implements FaceApplicationFragment_Contract.Presenter {

    private static final String TAG = "[FMP]" + ApplicationAccessFragment_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Bound to the main looper so network callbacks can update the fragment's views.
     */
    private Handler mainHandler;
    private ApplicationAttendanceFragment mView;
    /**
     * Page to request, set by the fragment before each fetch.
     */
    private int page;
    /**
     * Empty means no date filter, and getList then leaves the field out.
     */
    private String date = "";
    /**
     * Request body, rebuilt on each getList call.
     */
    private JSONObject objectVisitorManage;

    ApplicationAttendanceFragment_Presenter(Context context, ApplicationAttendanceFragment view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getList();
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getVisitorManagementList()-----------");

        try {
            // Starts from the token object that TokenJSONObject builds and adds the paging fields
            // to it.
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page", page);
            // The fragment compares its row count with the server count to know when every 10-row
            // page has arrived.
            objectVisitorManage.put("limit", 10);
            if (!date.isEmpty())
                objectVisitorManage.put("date", date);
            Log.d(TAG, "上传信息 page=" + page + " date=" + date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://iot.service.example/Staff_management_app/Home/Face/getFaceAttendanceApplicationList";
        OkHttpUtil.getInstance().doPost(url, objectVisitorManage, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The failure callback is handed to mainHandler so the view changes happen on the
                // main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Hides the footer and clears isLoading, so scrolling to the bottom again
                        // retries the request.
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Only success equal to 1 counts as data; any other value is passed to
                            // NetworkSupplementUtils together with a retry callback.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取数据成功 " + result);
                                mView.setList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry calls start, which repeats the request with the
                                        // page and date held now and shows the loading indicator
                                        // again.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed gets the same loadComplete and toast
                            // as a network failure.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cacleFaceAuth(ArrayList<String> idList) {

    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getList();
    }
}
