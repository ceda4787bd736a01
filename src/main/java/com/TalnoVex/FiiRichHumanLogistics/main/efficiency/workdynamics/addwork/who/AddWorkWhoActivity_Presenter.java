/*
 * Fetches the team list for the who-can-see screen. start shows the loader and calls
 * getWhoSeeList, which posts the token object to the team-list endpoint through OkHttpUtil. Both
 * callbacks post their work through mainHandler before touching the view or showing toasts, and
 * each turns the loader off. A reply with success 1 goes to the view's setWhoSeeList; any other
 * value goes to NetworkSupplementUtils with a refresh that runs start again. The presenter keeps
 * the activity as both its context and its view for as long as a request is pending.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who;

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

public class AddWorkWhoActivity_Presenter implements AddWorkWhoActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + AddWorkWhoActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private AddWorkWhoActivity mView;
    /**
     * Bound to the context's main looper. Every UI step in the callbacks is posted through it, so
     * view and toast calls run on the main thread whichever thread OkHttpUtil answers on.
     */
    private Handler mainHandler;

    /**
     * Package-private; the activity passes itself as both the context and the view.
     */
    AddWorkWhoActivity_Presenter(Context mContext, AddWorkWhoActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getWhoSeeList() {
        Log.d(TAG, "-----------getWhoSeeList()-----------");
        // Also set in start, so a call through start turns the loader on twice. Each completion
        // turns it off once.
        mView.setLoadingIndicator(true);
        // The request body is only the token and version object; no filter values are sent.
        JSONObject tokenObject = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG,"发表工作动态页获取谁可看列表");
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/WorkStory/getWorkStoryOpOrgList",
                tokenObject, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                        + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        // The log line runs outside the posted runnable, on whatever thread
                        // delivered the failure.
                        Log.e(TAG, "发表工作动态页获取谁可看列表失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The loader is turned off before parsing, so it clears even when
                                // the body cannot be parsed.
                                mView.setLoadingIndicator(false);
                                JSONObject jsonObject;
                                try {
                                    jsonObject = new JSONObject(result);
                                    int success = jsonObject.getInt("success");
                                    // Only success == 1 passes data to the view. Any other value
                                    // goes to HandlingExceptions, whose refresh calls start()
                                    // again to show the loader and fetch once more. A body that is
                                    // not JSON, or has no success key, ends in JSONException, is
                                    // printed and asks the user to try again.
                                    if (success == 1) {
                                        Log.d(TAG, "发表工作动态页获取谁可看列表成功 " + result);
                                        mView.setWhoSeeList(jsonObject);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                        NetworkSupplementUtils.HandlingExceptions(jsonObject,
                                                mContext, mContext.getString(R.string.all_use_getData_fail),
                                                new NetworkSupplementUtils.Refresh() {
                                                    @Override
                                                    public void refreshData() {
                                                        AddWorkWhoActivity_Presenter.this.start();
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                            + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getWhoSeeList();
    }
}
