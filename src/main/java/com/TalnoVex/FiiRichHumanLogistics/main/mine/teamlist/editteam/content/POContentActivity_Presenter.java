package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.content;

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
* 代码说明：-团队内容-
*      获取团队信息与团队成员；
* ***************************************************************/
public class POContentActivity_Presenter implements POContentActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + POContentActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private POContentActivity mView;
    private Handler mainHandler;//主线程handle

    POContentActivity_Presenter(Context context, POContentActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    //启动时加载数据
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        getOrganizationInfo(mView.getOrganizationCode());
        getOrganizationStaff(mView.getOrganizationCode());
    }

    /**************************************************************************
    * 作用：获取团队信息
    **************************************************************************/
    @Override
    public void getOrganizationInfo(String orgCode) {
        Log.d(TAG, "-----------getOrganizationInfo()-----------");
        post(ApiConstants.API_GET_ORGANIZATION_INFO, orgCode, true);
    }

    /**************************************************************************
    * 作用：获取团队成员
    **************************************************************************/
    @Override
    public void getOrganizationStaff(String orgCode) {
        Log.d(TAG, "-----------getOrganizationStaff()-----------");
        post(ApiConstants.API_GET_ORGANIZATION_STAFFINFO, orgCode, false);
    }

    /**
     * Posts orgCode to the path; a success goes to setOrganizationInfo (info) or to
     * setOrganizationStaff.
     */
    private void post(String path, String orgCode, final boolean info) {
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            object.put("orgCode", orgCode);
            Log.d(TAG, "团队内容上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + path, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取团队内容失败 " + e);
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
                                Log.d(TAG, "获取团队内容成功 " + result);
                                if (info) {
                                    mView.setOrganizationInfo(object);
                                } else {
                                    mView.setOrganizationStaff(object);
                                }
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
