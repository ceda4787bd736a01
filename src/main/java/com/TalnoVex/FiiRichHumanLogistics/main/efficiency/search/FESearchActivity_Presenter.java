/*
 * Drives a staff search screen: it builds JSON request bodies from values the view supplies, posts
 * them through the OkHttpUtil singleton, and passes parsed replies back to the view. Every network
 * callback is re-posted to a Handler on the main looper, so all view calls and toasts run on the
 * UI thread. The four request methods share one pattern: turn the loading indicator on, build the
 * body, post it, turn the indicator off, then branch on the integer "success" field. Failed
 * replies go to NetworkSupplementUtils.HandlingExceptions, whose Refresh callback re-runs the same
 * request; for the attention calls this happens only when a "code" field is present. mPage starts
 * at 0 and only setPage changes it, so a search sends whatever page was last set.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.search;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a single view for its lifetime. Each request body is rebuilt on every call, so each field
 * holds only the latest body of its kind. objectOperator is shared by addAttention and
 * deleteAttention, so it holds whichever of them ran last.
 */
public class FESearchActivity_Presenter implements FESearchActivity_Contract.Presenter {
    /**
     * Log tag made of the fixed prefix and the simple class name, e.g.
     * "[FMP]FESearchActivity_Presenter".
     */
    private static final String TAG = "[FMP]" + FESearchActivity_Presenter.class.getSimpleName();

    // 上下文
    private Context mContext;
    // 当前操作者的view
    private FESearchActivity mView;
    // handler
    private Handler mainHandler;
    // 当前页数
    private int mPage;
    // 请求搜索内容时所需要的json
    private JSONObject objectSearch;
    // 关注/取消关注时所需json
    private JSONObject objectOperator;
    // 增加成员时所需json
    private JSONObject objectStaffInfo;

    /**
     * 初始化
     */
    FESearchActivity_Presenter(Context mContext, FESearchActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // Binds the handler to the context's main looper, so results from OkHttpUtil are re-run on
        // the UI thread before they touch views or show toasts, whatever thread the callback
        // arrives on.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 开始页面
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start only delegates here, but the search retry callback also calls start, so a retry
        // re-shows the loading indicator before searching again.
        startLoading();
    }

    /**
     * 显示加载并获取搜索内容
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Every callback branch of getSearchList turns this indicator off again.
        mView.setLoadingIndicator(true);
        getSearchList();
    }

    @Override
    public void setPage(int page) {
        // The page is only stored here; it takes effect on the next getSearchList, which sends it
        // as "page" with a fixed limit of 10 items.
        mPage = page;
    }

    /**
     * 获取搜索内容
     */
    @Override
    public void getSearchList() {
        Log.d(TAG, "-----------getSearchList()-----------");
        String url;
        // A search flag of 5 selects the footprint subscription list endpoint; any other value
        // uses the operator list endpoint, with the same body for both.
        if (mView.getSearchFlag() == 5) {
            url = "https://api.example/Staff_management_app/Home/Footprint/getFilterOpFootprintSubscriptionList";
        } else {
            url = "https://api.example/Staff_management_app/Home/Operator/getFilterOperatorList";
        }
        // The search info is read by position: index 0 is the filter value and index 1 must parse
        // as an integer filter type. When the list has more than two entries, index 2 (an integer
        // action type) and index 3 (the org code) are both read, so a longer list needs at least
        // four entries. Example: ["abc","1"] sends only filterValue and filterType.
        ArrayList<String> data = mView.getSearchInfo();
        try {
            // Each search starts from a new object from TokenJSONObject, and the paging and filter
            // fields are added to it.
            objectSearch = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSearch.put("page", mPage);
            objectSearch.put("limit", 10);
            objectSearch.put("filterValue", data.get(0));
            // Integer.valueOf throws NumberFormatException on non-numeric text, and the
            // JSONException handler below does not catch it.
            objectSearch.put("filterType", Integer.valueOf(data.get(1)));
            if (data.size() > 2) {
                objectSearch.put("actionType", Integer.valueOf(data.get(2)));
                objectSearch.put("orgCode", data.get(3));
            }
            Log.d(TAG, "搜索页面上传信息 " + objectSearch.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both outcomes are re-posted to mainHandler. The failure log sits outside the Runnable,
        // so it runs on the callback's own thread.
        OkHttpUtil.getInstance().doPost(url, objectSearch, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // 请求错误
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // loadComplete is also called here on failure, so the list's load-more
                        // state is ended even though no data arrived.
                        mView.loadComplete();
                        Toast.makeText(mContext,
                                mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取搜索内容失败 " + e);

            }

            @Override
            // 请求成功 result记录内容
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException if "success" is missing or not numeric.
                            // That lands in the catch below, which shows the retry toast.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取搜索内容成功 " + result);
                                // 设置List
                                mView.setSearchList(jsonObject);
                            } else {
                                // 错误处理
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // loadComplete ends the list's loading state before the shared
                                // handler runs. Its refresh goes through start(), so a retry turns
                                // the indicator on and searches again with the current mPage.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not valid JSON also ends the load state, so the list
                            // does not stay waiting for more data.
                            mView.loadComplete();
                            Toast.makeText(mContext,
                                    mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * The list holds the org code at index 0 and JSON array text of ids at index 1. Index 2 is an
     * integer position, passed to setButtonStatus once a reply parses.
     */
    @Override
    public void setStaffInfo(final ArrayList<String> list) {
        Log.d(TAG, "-----------setStaffInfo()-----------");
        mView.setLoadingIndicator(true);
        String url;
        url = "https://api.example/Staff_management_app/Home/Organization/addOrgStaffByAcdId";

        try {
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("orgCode", list.get(0));
            // The entry at index 1 must already be JSON array text, e.g. "[12,34]". If JSONArray
            // cannot parse it, JSONException is caught and the body is posted with orgCode but
            // without acdIdArr.
            objectStaffInfo.put("acdIdArr",new JSONArray(String.valueOf(list.get(1))));
            Log.d(TAG, "添加团队成员页面上传成员 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(url, objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // 添加成员 错误
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Staff requests report errors with the get-failure string, the same as
                        // search.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,
                                mView .getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "添加团队成员失败 " + e);
            }

            @Override
            // 请求成功 result记录内容
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // The button state is updated with the raw success value before the
                            // branch, so the view gets both outcomes; list.get(2) must parse as an
                            // integer.
                            int success = jsonObject.getInt("success");
                            // 修改按钮状态
                            mView.setButtonStatus(success, Integer.valueOf(list.get(2)));
                            if (success == 1) {
                                Log.d(TAG, "添加团队成员成功 " + result);
                                // 设置状态值
                                mView.setStaffSuccess(jsonObject);
                            } else {
                                // 错误处理
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // The retry calls setStaffInfo with the same list, which turns the
                                // indicator on again and rebuilds the body.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the add request.
                                        setStaffInfo(list);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void deleteAttention(final ArrayList<String> list) {
        Log.d(TAG, "-----------deleteAttention()-----------");
        mView.setLoadingIndicator(true);
        String url;
        url = "https://api.example/Staff_management_app/Home/Footprint/deleteFootprintSubscriptionStaff";

        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            // A raw list wraps the single id, so staffIdArr is always posted as a one-element
            // array, e.g. ["42"] with the id as a string.
            ArrayList arrayList = new ArrayList();
            arrayList.add(list.get(0));
            objectOperator.put("staffIdArr", new JSONArray(arrayList));
            Log.d(TAG, "取消关注上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(url, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // 关注/取消关注 错误
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // Attention requests use the post-failure string, while search and staff
                        // requests use the get-failure string.
                        Toast.makeText(mContext,
                                mContext.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取消关注失败 " + e);

            }

            @Override
            // 请求成功 result记录内容
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the item at list.get(1) gets attention status 0;
                            // addAttention sets 1 for the same position.
                            if (jsonObject.getInt("success") == 1) {
                                // 修改关注状态
                                mView.setAttentionStatus(0, Integer.valueOf(list.get(1)));
                                Log.d(TAG, "取消关注成功 " + result);
                                // 设置状态值
                                mView.deleteAttentionSucess(jsonObject);
                            } else {
                                // The result is unused; optString returns an empty string when
                                // "reason" is absent.
                                jsonObject.optString("reason");
                                Log.d(TAG, "取消关注失败 " + jsonObject.toString());
                                // Even on a failed reply, a non-null deleteResultInfo goes to the
                                // success callback, so the view can still show per-item results.
                                // isNull is true both for a missing key and for an explicit JSON
                                // null.
                                if (!jsonObject.isNull("deleteResultInfo")){
                                    mView.deleteAttentionSucess(jsonObject);
                                }

                                // Only replies with a non-null code reach the shared handler. A
                                // failure with neither key shows nothing beyond the log.
                                if (!jsonObject.isNull("code")) {
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            // The retry resends this delete request.
                                            deleteAttention(list);
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that cannot be parsed gets the same toast as a network
                            // failure, but no retry hook and no status change.
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void addAttention(final ArrayList<String> list) {
        Log.d(TAG, "-----------addAttention()-----------");
        mView.setLoadingIndicator(true);
        String url;
        url = "https://api.example/Staff_management_app/Home/Footprint/addFootprintSubscriptionStaff";

        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();
            ArrayList arrayList = new ArrayList();
            // The one-element staffIdArr body is built the same way as in deleteAttention, so both
            // endpoints get the same shape.
            arrayList.add(list.get(0));
            objectOperator.put("staffIdArr", new JSONArray(arrayList));
            Log.d(TAG, "特别关注上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(url, objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // 关注/取消关注 错误
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // A network failure leaves the attention status unchanged; only the
                        // indicator and the toast are updated.
                        Toast.makeText(mContext,
                                mContext.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "关注失败 " + e);

            }

            @Override
            // 请求成功 result记录内容
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // On success the item at list.get(1) is set to status 1 before
                            // setAddSucess gets the full reply.
                            if (jsonObject.getInt("success") == 1) {
                                // 修改关注状态
                                mView.setAttentionStatus(1, Integer.valueOf(list.get(1)));
                                Log.d(TAG, "关注成功 " + result);
                                // 设置状态值
                                mView.setAddSucess(jsonObject);
                            } else {
                                // As in deleteAttention, a missing "reason" yields an empty
                                // string here.
                                jsonObject.optString("reason");
                                Log.d(TAG, "关注失败 " + jsonObject.toString());
                                // As in deleteAttention, a non-null addResultInfo on a failed
                                // reply still goes to setAddSucess, so partial results can be
                                // shown.
                                if (!jsonObject.isNull("addResultInfo")){
                                    mView.setAddSucess(jsonObject);
                                }

                                // Only responses with a code reach the shared error handler; its
                                // retry resends the add request.
                                if (!jsonObject.isNull("code")) {
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            addAttention(list);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            // As in the other methods, invalid JSON shows the post-failure toast
                            // with no retry and leaves the attention status as it was.
                            e.printStackTrace();
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
