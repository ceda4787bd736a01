package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员列表
 */
public class PeopleFragment_List_Presenter implements PeopleFragment_List_Contract.Presenter {
    private static final String TAG = "[FMP]" + PeopleFragment_List_Presenter.class.getSimpleName();

    private final SharedPreferences sp;
    private Context mContext;
    private PeopleFragment_List mView;
    private Handler mainHandler;
    private JSONObject objectList;

    public PeopleFragment_List_Presenter(Context context, PeopleFragment_List view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        setPeopleList(null);
    }

    @Override
    public void setPeopleList(Map<String, Object> conditions) {
        Log.d(TAG, "-----------setPeopleList()-----------");
        // infoList is the group's row saved by the people pages in List.toString form:
        // [orgCode, name, date, classGroupId, subGroupStatus, role].
        String string = sp.getString("infoList", "");
        string = string.substring(1, string.length() - 1);
        ArrayList<String> infoList = new ArrayList<>(Arrays.asList(string.split(", ")));
        try {
            objectList = new TokenJSONObject(mContext).getTokenVersionObject();
            objectList.put("orgCode", infoList.get(0));
            objectList.put("classGroupId", Integer.parseInt(infoList.get(3)));
            objectList.put("subGroupStatus", Integer.parseInt(infoList.get(4)));
            if (conditions == null) {
                objectList.put("sDate", infoList.get(2));
                objectList.put("eDate", infoList.get(2));
            } else {
                if (conditions.get("dateMode") != null) {
                    objectList.put("dateMode", conditions.get("dateMode"));
                }
                if (conditions.get("sDate") != null && conditions.get("eDate") != null) {
                    objectList.put("sDate", conditions.get("sDate"));
                    objectList.put("eDate", conditions.get("eDate"));
                }
                // A classGroupId of 0 keeps the stored group.
                if (!conditions.get("classGroupId").equals(0)) {
                    objectList.put("classGroupId", conditions.get("classGroupId"));
                }
            }
            Log.d(TAG, "人员列表页面上传信息 " + objectList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_OPERATOR_LIST, objectList, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员列表失败 " + e);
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
                                Log.d(TAG, "获取人员列表成功 " + result);
                                mView.setPeopleList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
