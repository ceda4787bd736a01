/*
 * Loads the organization list for the team-filter page from the server and passes it to the view.
 * start calls startLoading, which shows the loading indicator and posts the token-and-version JSON
 * built from the context. Both callbacks post their work to a main-looper Handler, so the view is
 * only touched on the UI thread. A response with success 1 goes to setOrganizationList. Any other
 * success value goes to NetworkSupplementUtils.HandlingExceptions with a refresh callback that
 * runs start again. A network failure or a response that fails to parse hides the indicator and
 * shows a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.teamfilter;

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

/**
 * 功能：工作动态-团队筛选页面控制相关代码
 */
public class WorkDynamicsTeamFilterActivity_Presenter implements WorkDynamicsTeamFilterActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + WorkDynamicsTeamFilterActivity_Presenter.class.getSimpleName();

    // 定义页面相关变量
    private Context mContext;
    /**
     * Held as the concrete activity, which is also used for getString when building the toast
     * text.
     */
    private WorkDynamicsTeamFilterActivity mView;

    //主页面线程
    private Handler mainHandler;

    WorkDynamicsTeamFilterActivity_Presenter(Context paramContext, WorkDynamicsTeamFilterActivity paramView) {
        Log.d(TAG, "-----------init()-----------");
        mContext = paramContext;
        mView = paramView;
        // Bound to the context's main looper, so posted runnables run on the UI thread whatever
        // thread the callbacks arrive on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 显示加载状态指示器并加载列表
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator goes on before the request. Every outcome below turns it off again:
        // failure, any response, and a response that fails to parse.
        mView.setLoadingIndicator(true);
        getOrganizationList();
    }

    /**
     * 页面列表 ： 获取组织列表
     */
    @Override
    public void getOrganizationList() {
        Log.d(TAG, "-----------getOrganizationList()-----------");

        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);

        final JSONObject json_token_version = tokenJSONObject.getTokenVersionObject();

        Log.d(TAG, "团队筛选列表页面上传信息 " + json_token_version.toString());


        String URL = "https://iot.example/Staff_management_app/Home/WorkStory/getWorkStoryFilterList";
        // The request is asynchronous. This method returns at once, and results arrive only
        // through the callback.
        OkHttpUtil.getInstance().doPost(URL, json_token_version, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                //mainHandler.post(), 更新ui
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This log runs at once on the callback's own thread, before the posted toast is
                // shown.
                Log.e(TAG, "获取团队筛选列表失败 " + e);
            }

            @Override
            public void onResponse(final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            //正常返回后，作相关处理。
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                //填充数据
                                Log.d(TAG, "获取团队筛选列表成功 " + response);
                                mView.setOrganizationList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                //特殊处理下相关机制
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        //强制刷新
                                        start();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

    }

    /**
     * 开始加载
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }


}
