/*
 * Sends the quit-organization request for the detail screen and turns the server reply into view
 * updates. quitOrganization builds a token JSON body with the org code and posts it through
 * OkHttpUtil. Every callback is handed to a main-thread Handler before it touches the view or
 * shows a toast. A reply whose success field is 1 calls quitOrganizationSuccess; any other value
 * goes to NetworkSupplementUtils with a refresh hook that resends the same request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam;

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

/* ****************************************************************
* 代码说明：-组织-
*      退出组织；
* ***************************************************************/
public class MPOrganizationActivity_Presenter implements MPOrganizationActivity_Contract.Presenter {
    private final static String TAG = "[FMP]" + MPOrganizationActivity_Presenter.class.getSimpleName();

    /**
     * Used for toasts, string lookups and the main looper; mView is the activity as its concrete
     * type, which supplies setLoadingIndicator and getString.
     */
    private Context mContext;
    private MPOrganizationActivity mView;
    /**
     * Bound to the context's main looper in the constructor, so runnables posted to it run on the
     * UI thread whatever thread OkHttpUtil calls back on.
     */
    private Handler mainHandler;//主线程handle
    /**
     * Rebuilt on each quitOrganization call and sent as the request body.
     */
    private JSONObject objectQuit;//退出组织


    MPOrganizationActivity_Presenter(Context context, MPOrganizationActivity view) {
        Log.d(TAG, "-----------init()-----------");

        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }


    //启动时加载数据
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start and startLoading only switch the loading indicator on; nothing is fetched.
        startLoading();
    }

    /**************************************************************************
    * 作用：加载数据
    **************************************************************************/
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);//设置成正在加载图标
    }

    /**************************************************************************
     * 作用：退出组织
     * 获得：1成功
     **************************************************************************/
    @Override
    public void quitOrganization(final String orgCode) {
        Log.d(TAG, "-----------quitOrganization()-----------");

        try {
            // The body starts from the token object of TokenJSONObject and then gets orgCode. If
            // building it throws, the exception is only printed and the post below still runs with
            // whatever objectQuit then holds.
            objectQuit = new TokenJSONObject(mContext).getTokenVersionObject();
            objectQuit.put("orgCode", orgCode);

            Log.d(TAG, "退出团队上传信息 " + orgCode);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // orgCode is final so the refresh hook below can resend the same code.
        OkHttpUtil.getInstance().doPost("https://staff-api.example/Staff_management_app/Home/Organization/leaveOrganize", objectQuit, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // A network failure hides the indicator and shows the post-failed plus try-again
                // toast on the main thread; the log line after it runs on the callback's own
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "退出团队失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Hidden before parsing, so a malformed reply or a missing "success" key
                        // still clears the indicator. Such a reply logs the JSONException and shows a toast.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // getInt throws JSONException when success is missing or not a number,
                            // which lands in the catch below.
                            switch (object.getInt("success")) {

                                case 1:
                                    Log.d(TAG, "退出团队成功 " + result);
                                    mView.quitOrganizationSuccess();
                                    break;

                                // The listed codes and every other value share one branch; for
                                // example success -3 lands here. NetworkSupplementUtils receives
                                // the whole reply, the context, the get-data-failed text and the
                                // refresh hook.
                                case -2:
                                case -3:
                                case -4:
                                case -5:
                                default:
                                    Log.d(TAG, "获取数据失败 " + object.toString());
                                    NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                            mContext.getString(R.string.all_use_getData_fail),
                                            new NetworkSupplementUtils.Refresh() {
                                                @Override
                                                public void refreshData() {
                                                    // Refresh re-runs start(), which shows the
                                                    // loading indicator, and resends the quit
                                                    // request.
                                                    start();
                                                    quitOrganization(orgCode);
                                                }
                                            });
                                    break;
                            }
                        } catch (JSONException e) {
                            // An unparseable reply prints its stack trace and shows the same toast
                            // as a network failure.
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
