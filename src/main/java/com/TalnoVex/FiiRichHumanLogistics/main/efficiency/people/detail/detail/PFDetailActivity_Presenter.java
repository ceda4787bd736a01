package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for a staff member's detail screen: asks the server for the staff's details on the
 * chosen date and hands the reply to the view on the main thread.
 */
public class PFDetailActivity_Presenter implements PFDetailActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + PFDetailActivity_Presenter.class.getSimpleName();

    private PFDetailActivity mView;
    private Context mContext;
    private Handler mainHandler;

    PFDetailActivity_Presenter(Context context, PFDetailActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void setOperator(final ArrayList<String> list) {
        Log.d(TAG, "-----------setOperator()-----------");
        mView.setLoadingIndicator(true);

        JSONObject objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            objectOperator.put("staffId", list.get(0));
            objectOperator.put("sDate", list.get(1));
            Log.d(TAG, "人员详情页面上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_OPERATOR_DETAIL, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员详情失败 " + e);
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
                                Log.d(TAG, "获取人员详情成功 " + result);
                                mView.setOperatorDetail(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        setOperator(list);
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
