package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.editteam.edit;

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
* 代码说明：-编辑团队-
*      修改团队名称；
* ***************************************************************/
public class POEditActivity_Presenter implements POEditActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + POEditActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private POEditActivity mView;
    private Handler mainHandler;//主线程handle

    POEditActivity_Presenter(Context context, POEditActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    /**************************************************************************
    * 作用：修改团队名称
    * 获得：1成功
    **************************************************************************/
    @Override
    public void updateOrganization(final String orgCode, final String orgName) {
        Log.d(TAG, "-----------updateOrganization()-----------");
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            object.put("orgCode", orgCode);
            object.put("orgName", orgName);
            Log.d(TAG, "编辑团队上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_UPDATE_ORGANIZATION_INFO, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "编辑团队失败 " + e);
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
                                Log.d(TAG, "编辑团队成功 " + result);
                                mView.updateOrganizationSuccess(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext,
                                        mContext.getString(R.string.all_use_postData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                updateOrganization(orgCode, orgName);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
