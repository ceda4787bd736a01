/*
 * Sends one edited staff field to the updateStaffInfo endpoint and, on success, refreshes the
 * token before letting the view return the result. The request body is the token/version object
 * plus "fieldId" and "value" from the map. Callbacks are re-posted through mainHandler, so the
 * view and toasts run on the main thread. A reply counts as saved only when "success" is 1; other
 * values go to NetworkSupplementUtils.HandlingExceptions with no retry hook, and replies that fail
 * to parse show a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait.updateInfo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.MyRefreshTokenUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MPUpdateInfoActivity_Presenter implements MPUpdateInfoActivity_Contract.Presenter{
    private static final String TAG = "[FMP]" + MPUpdateInfoActivity_Presenter.class.getSimpleName();

    private Context mContext;
    private MPUpdateInfoActivity mView;
    private Handler mainHandler;
    /**
     * Replaced with a new request body on each setStaffInfo call.
     */
    private JSONObject objectStaffInfo;

    MPUpdateInfoActivity_Presenter(Context mContext, MPUpdateInfoActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * Does only logging; nothing is loaded at start, since the edit screen takes its text from its
     * intent.
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    /**
     * Only shows the indicator and starts no request; setStaffInfo calls it before posting.
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void setStaffInfo(Map<String, String> map) {
        Log.d(TAG, "-----------setStaffInfo()-----------");
        startLoading();
        try {
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("fieldId", map.get("field"));
            objectStaffInfo.put("value", map.get("value"));
            Log.d(TAG, "人员信息页面修改上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/Staff_management_app/Home/Operator/updateStaffInfo";

        OkHttpUtil.getInstance().doPost(url, objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(
                                mContext,
                                mView.getString(R.string.all_use_postData_fail)
                                        + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "人员信息修改失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "人员信息修改成功 " + result);
                                // After a successful save the token is refreshed first.
                                // getStaffResult runs from that refresh's callback, so the screen
                                // closes only when MyRefreshTokenUtil invokes it.
                                MyRefreshTokenUtil myRefreshTokenUtil = new MyRefreshTokenUtil(mContext);
                                myRefreshTokenUtil.RefreshToken(new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        mView.getStaffResult();
                                    }
                                });
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Passing null gives no retry hook. The user stays on the screen
                                // and can press save again, because the click listener remains
                                // attached.
                                NetworkSupplementUtils.HandlingExceptions(
                                        object,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        null);
                            }
                        } catch (JSONException e) {
                            // Also reached when "success" is missing or not a number, since getInt
                            // throws in those cases.
                            e.printStackTrace();
                            Toast.makeText(
                                    mContext,
                                    mView.getString(R.string.all_use_postData_fail)
                                            + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
