/*
 * Fetches one page of visitor applications for VisitorApplicationListActivity and passes the reply
 * back to it. The activity sets the page with setPage, then calls either start, which also shows
 * the loading indicator, or getData directly for load-more. getData sends the token fields with
 * page and a limit of 10, and each callback posts its view work to the main thread through
 * mainHandler. A reply with success 1 goes to refreshView, while failures reset the activity's
 * load footer and show a message.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist;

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

/**工时管理 - 访客管理 - 访客Presenter实现类*/
public class VisitorApplicationListActivity_Presenter implements VisitorApplicationListActivity_Contract.Presenter {
    // -- LOG TAG
    private static final String TAG = "[FMP]" + VisitorApplicationListActivity_Presenter.class.getSimpleName();
    // -- Field
    //View
    private VisitorApplicationListActivity mView;
    //上下文
    private Context mContext;
    //Json
    private JSONObject object;
    //页数
    private int mPage;
    // Thread Handler
    private android.os.Handler mainHandler;

    VisitorApplicationListActivity_Presenter(Context context, VisitorApplicationListActivity visitorActivity) {
/* -- NOTE
    构造方法
 */
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = visitorActivity;
        // Bound to the context's main looper, so the callbacks below touch views only on the UI
        // thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getData() {
        try {
            // The body is rebuilt on every call, so it carries the page set most recently through
            // setPage.
            object = new TokenJSONObject(mContext).getTokenVersionObject();
            object.put("page",mPage);
            object.put("limit", 10);
            Log.d(TAG, "访客列表页面上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Visitor/getVisitApplicationList", object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
    /* -- NOTE
                请求数据失败
             */
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadComplete clears isLoading in the activity, so scrolling to the end
                        // again retries the same page.
                        mView.loadComplete();
                        //Loading...
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e.getMessage());
            }
            @Override
            public void onResponse(final String response) {
    /* -- NOTE
                返回数据
             */
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Loading...
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply without a numeric success field throws and ends in the catch
                            // below.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取数据访客成功 " + response);
                                mView.refreshView(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据访客失败 " + jsonObject.toString());
                                // On a server-side failure the footer is reset first. Then the
                                // shared handler gets the fetch-failed message and a refresh
                                // callback that calls start, which requests mPage again with the
                                // indicator shown.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed response clears the load footer and shows the failure
                            // message; the indicator has already been hidden.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stores the value; nothing is sent until getData or start runs.
        mPage = page;
    }

    @Override
    public void start() {
        //Loading...
        mView.setLoadingIndicator(true);
        getData();
    }
}
