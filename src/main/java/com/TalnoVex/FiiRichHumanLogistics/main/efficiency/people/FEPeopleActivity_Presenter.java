/*
 * Builds the request for the people-efficiency group list, posts it, and hands the reply to the
 * view. start and startLoading show the loading indicator and call setGroups with no filters;
 * callers can also call setGroups directly with a filter map. setGroups fills the shared
 * objectGroup field from the token object, a shift id derived from the stored class split time,
 * and any filters, then posts it. Replies are handled on the main thread: success caches the reply
 * and its fetch time in preferences and passes it to the view, while failures hide the indicator
 * and show a message.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FEPeopleActivity_Presenter implements FEPeopleActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FEPeopleActivity_Presenter.class.getSimpleName();
    private FEPeopleActivity mView;
    private Context mContext;
    /**
     * Bound to the main looper so network callbacks can update the view and show toasts on the
     * main thread, whatever thread they arrive on.
     */
    private Handler mainHandler;

    /**
     * App preferences, read for the login info and written with the cached group list and its
     * fetch time.
     */
    private SharedPreferences sp;

    FEPeopleActivity_Presenter(Context context, FEPeopleActivity fePeopleActivity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = fePeopleActivity;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        setGroups(null);
    }

    @Override
    public void setGroups(Map<String, Object> map) {
        Log.d(TAG, "-----------setGroups()-----------");
        try {
            // With no stored login info, the default empty string makes the JSONObject constructor
            // throw. That lands in the catch below, which hides the indicator, shows a retry
            // message and sends no request.
            JSONObject object = new JSONObject(sp.getString("loginInfo", ""));
            //登录人信息
            JSONObject objectOperator = new JSONObject(object.getString("staffInfo"));

            // Base request body from the token helper; each call replaces the body built by the
            // previous call.
            objectGroup = new TokenJSONObject(mContext).getTokenVersionObject();

            //根据系统时间和临界时间获取该班别
            objectGroup.put("classGroupId", TimeUtil.compareClassSplitTime(PreferencesUtil.getClassSplitTime(mContext)));

            // A null map means no filters, so the request keeps only the token fields and the
            // clock-derived shift.
            if (null != map) {
                JSONArray array = new JSONArray();
                if (null != map.get("orgCode")) {
                    objectGroup.put("orgCode", map.get("orgCode"));
                }
                // An empty list prints as "[]", so empty filter lists are left out of the request
                // rather than sent as empty arrays.
                if (null != map.get("filterOrgCodeArray") && !map.get("filterOrgCodeArray").toString().equals("[]")) {
                    ArrayList list = (ArrayList) map.get("filterOrgCodeArray");
                    for (int i = 0; i < list.size(); i++) {
                        array.put(list.get(i));
                    }
                    objectGroup.put("filterOrgCodeArray", array);
                }
                if (null != map.get("filterLocationIdArray") && !map.get("filterLocationIdArray").toString().equals("[]")) {
                    JSONArray arrayLocation = new JSONArray();
                    ArrayList list = (ArrayList) map.get("filterLocationIdArray");
                    for (int i = 0; i < list.size(); i++) {
                        arrayLocation.put(list.get(i));
                    }
                    objectGroup.put("filterLocationIdArray", arrayLocation);
                }
                if (null != map.get("dateMode")) {
                    objectGroup.put("dateMode", map.get("dateMode"));
                }
                // Dates are only sent as a pair; a lone start or end date is dropped.
                if (null != map.get("sDate") && null != map.get("eDate")) {
                    objectGroup.put("sDate", map.get("sDate"));
                    objectGroup.put("eDate", map.get("eDate"));
                }

                // A classGroupId equal to Integer 0 keeps the shift derived from the clock, and
                // any other value overrides it. This key is read without a null check, so a
                // non-null map must contain it.
                if (!map.get("classGroupId").equals(0)) {
                    objectGroup.put("classGroupId", map.get("classGroupId"));
                }
            }

            Log.d(TAG, "人员页面上传信息 " + objectGroup.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mView.setLoadingIndicator(false);
            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            return;
        }

        OkHttpUtil.getInstance().doPost("https://iot.staff-app.example/Staff_management_app/Home/Operator/getOperatorGroupListTest", objectGroup, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Failure only hides the indicator and shows a toast; nothing is retried
                // automatically.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取各事业处失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden before parsing, so it clears even when the reply
                        // is not valid JSON.
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取各事业处成功 " + result);

                                // Cache the fetch time and the whole reply under fixed keys, as
                                // two separate asynchronous edits, before the view gets the list.
                                sp.edit().putLong("currentTimePeople", System.currentTimeMillis()).apply();
                                sp.edit().putString("Peoplelist", jsonObject.toString()).apply();
                                mView.setGroupList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // Non-success replies go to the shared handler. Its refresh action
                                // calls start, which reloads with a null map, so filters from the
                                // last setGroups call are not reapplied.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (final JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Request body shared between the building step and the post in setGroups; it is rebuilt on
     * every call.
     */
    private JSONObject objectGroup;
}
