/*
 * Loads the people ranking for one SortFragment view. start and startLoading show the loading
 * indicator and request with no filter, while the view's refreshPeopleSortList passes a filter map
 * straight to setPeopleSort. setPeopleSort builds the request body from the saved infoList
 * preference, the view's rankingFlag and the optional filter, posts it, and hands the response
 * back to the view on the main thread.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.sort;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * @功能描述 效率报告界面  明细  人员效率排行
 */
public class SortFragment_Presenter implements SortFragment_Contract.Presenter {
    private static final String TAG = "[FMP]" + SortFragment_Presenter.class.getSimpleName();

    private final SharedPreferences sp;

    /**
     * 界面上下文
     */
    private Context mContext;
    /**
     * 控制UI
     */
    private SortFragment mView;
    /**
     * 主线程handler
     */
    private Handler mainHandler;
    /**
     * 数据打包JSONObject
     */
    private JSONObject objectSort;

    /**
     * @入口参数 context 界面上下文
     * @入口参数 view  控制UI
     * @功能描述 构造函数
     */
    public SortFragment_Presenter(Context context, SortFragment view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Network callbacks post through this handler so the view and the Toasts are touched on
        // the main looper.
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    /**
     * @功能描述 主数据加载
     * @入口参数
     * @返回参数
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    /**
     * @功能描述 开始进入loading状态
     * @入口参数
     * @返回参数
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        // A null filter makes setPeopleSort query the single day saved in infoList.
        setPeopleSort(null);
    }

    /**
     * @功能描述 获取人员排行数据
     * @入口参数 temp   筛选参数
     * @返回参数
     */
    @Override
    public void setPeopleSort(Map<String, Object> temp) {
        Log.d(TAG, "-----------setPeopleSort()-----------");
        // infoList is stored as a list's string form; stripping the first and last characters and
        // splitting on ", " recovers the items. For example "[X, Y, D, 5, 1]" gives orgCode X,
        // date D, classGroupId 5 and subGroupStatus 1. At least five items are needed, items 3 and
        // 4 must parse as integers, and an empty saved value makes substring throw, so the
        // preference has to be written before this runs.
        String string = sp.getString("infoList", "");
        string = string.substring(1, string.length() - 1);
        ArrayList<String> infoList = new ArrayList<>(Arrays.asList(string.split(", ")));
        try {
            objectSort = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSort.put("orgCode", infoList.get(0));
            // rankingFlag comes from the view, so each ranking page sends its own value through
            // the same request code.
            objectSort.put("rankingFlag", mView.getPeopleSortInfo().get("rankingFlag"));
            objectSort.put("classGroupId", Integer.parseInt(infoList.get(3)));
            objectSort.put("subGroupStatus", Integer.parseInt(infoList.get(4)));
            // Without a filter the range is one day: both sDate and eDate take the saved date.
            if (temp == null) {
                objectSort.put("sDate", infoList.get(2));
                objectSort.put("eDate", infoList.get(2));
            } else {
                if (temp.get("dateMode") != null) {
                    objectSort.put("dateMode", temp.get("dateMode"));
                }
                // Dates are sent only as a pair; a filter lacking either one leaves the date range
                // out of the request entirely.
                if (temp.get("sDate") != null && temp.get("eDate") != null) {
                    objectSort.put("sDate", temp.get("sDate"));
                    objectSort.put("eDate", temp.get("eDate"));
                }
                // The filter must contain classGroupId, since equals is called on it; a value
                // equal to Integer 0 keeps the saved group from infoList.
                if (!temp.get("classGroupId").equals(0)) {
                    objectSort.put("classGroupId", temp.get("classGroupId"));
                }
            }
            Log.d(TAG, "人员排行页面上传信息 " + objectSort.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(
                "https://api.example/Staff_management_app/Home/Ranking/getOpClockStatusTopTest",
                objectSort,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取人员排行失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // Only success equal to 1 counts as data; other replies go to
                                    // NetworkSupplementUtils with a retry that calls start, which
                                    // reloads without the current filter.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取人员排行成功 " + result);
                                        mView.setPeopleSortList(object);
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
                }
        );
    }
}
