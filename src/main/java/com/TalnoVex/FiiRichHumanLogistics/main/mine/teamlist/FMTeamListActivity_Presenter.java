package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************
* 代码说明：-团队名单-
*      获取员工所在的团队；
* ***************************************************************/
public class FMTeamListActivity_Presenter implements FMTeamListActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMTeamListActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private FMTeamListActivity mView;
    private Handler mainHandler;//主线程handle

    FMTeamListActivity_Presenter(Context context, FMTeamListActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    //启动时加载数据
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        getOrganizationList();
    }

    /**************************************************************************
    * 作用：获取团队名单
    * 获得：1成功
    **************************************************************************/
    @Override
    public void getOrganizationList() {
        Log.d(TAG, "-----------getOrganizationList()-----------");
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "团队名单上传信息 " + object.toString());

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_ORGANIZATION_LIST, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取团队名单失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取团队名单成功 " + result);
                                mView.setOrganizationList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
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
}
