/*
 * Builds the request for the group list from a map of filters, posts it through OkHttpUtil and
 * passes the reply to FPLevelActivity. The constructor binds a Handler to the main looper.
 * setGroups turns on the loading indicator and starts the body from the token-and-version object
 * given by TokenJSONObject. It adds classGroupId and each filter present in the map, then posts.
 * Both callbacks hop to the main thread through that handler and turn the indicator off, then
 * either hand the parsed reply to setGroupList or show an error.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPLevelActivity_Presenter implements FPLevelActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FPLevelActivity_Presenter.class.getSimpleName();//TAG,调试用
    /**
     * Request body, reassigned on each setGroups call; only setGroups and its post use it.
     */
    private JSONObject objectGroup;
    private Handler mainHandler;//主线程句柄
    private Context mContext;
    private FPLevelActivity mView;

    /**
     * 构造函数
     *
     * @param mContext：上下文
     * @param mView：关联的 View
     */
    FPLevelActivity_Presenter(Context mContext, FPLevelActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // Callbacks from OkHttpUtil are re-posted through this handler so that view changes and
        // toasts run on the main thread.
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    /**
     * 显示进度条
     *
     * @param: none
     * @return: none
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");

        mView.setLoadingIndicator(true);
    }

    /**
     * 获取各事业处
     *
     * @param map:事业处所需要的参数集合
     * @return none
     */
    @Override
    public void setGroups(final Map<String, Object> map) {
        Log.d(TAG, "-----------setGroups()-----------");
        // The indicator goes on before the body is built; the failure callback and the response
        // callback each switch it off.
        startLoading();
        try {
            objectGroup = new TokenJSONObject(mContext).getTokenVersionObject();
            objectGroup.put("classGroupId", map.get("classGroupId"));

            if (map != null) {
                JSONArray mJsonArray = new JSONArray();
                if (map.get("orgCode") != null) {
                    objectGroup.put("orgCode", map.get("orgCode"));
                }
                // A list whose toString is "[]" is skipped, so an empty filter list leaves the key
                // out of the body instead of sending an empty array; the value must be an
                // ArrayList, since it is cast.
                if (map.get("filterOrgCodeArray") != null && !map.get("filterOrgCodeArray").toString().equals("[]")) {
                    ArrayList<?> filterOrgCodeArray = (ArrayList<?>) map.get("filterOrgCodeArray");
                    for (int i = 0; i < filterOrgCodeArray.size(); i++) {
                        mJsonArray.put(filterOrgCodeArray.get(i));
                    }
                    objectGroup.put("filterOrgCodeArray", mJsonArray);
                }

                if (map.get("filterLocationIdArray") != null && !map.get("filterLocationIdArray").toString().equals("[]")) {
                    JSONArray filterLocationIdJsonArray = new JSONArray();
                    ArrayList<?> filterLocation = (ArrayList<?>) map.get("filterLocationIdArray");
                    for (int i = 0; i < filterLocation.size(); i++) {
                        filterLocationIdJsonArray.put(filterLocation.get(i));
                    }
                    objectGroup.put("filterLocationIdArray", filterLocationIdJsonArray);
                }
                if (map.get("dateMode") != null) {
                    objectGroup.put("dateMode", map.get("dateMode"));
                }
                // The dates go in only as a pair: with sDate set and eDate null, neither is sent.
                if (map.get("sDate") != null && map.get("eDate") != null) {
                    objectGroup.put("sDate", map.get("sDate"));
                    objectGroup.put("eDate", map.get("eDate"));
                }
            }
            Log.d(TAG, "人员页面上传信息 " + objectGroup.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://staff-api.example/Staff_management_app/Home/Operator/getOperatorGroupListTest", objectGroup, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // The failure is logged on the callback's own thread, not inside the posted
                // runnable.
                Log.e(TAG, "获取各事业处失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of 1 reaches setGroupList, which gets the whole
                            // reply object; any other value goes to
                            // NetworkSupplementUtils.HandlingExceptions with the fetch-failed text
                            // and a null refresh callback.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取各事业处成功 " + result);
                                mView.setGroupList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), null);
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not a JSON object or lacks an integer
                            // success field; the user sees the fetch-failed and try-again texts
                            // together.
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
