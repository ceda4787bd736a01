/*
 * Sends the staff-list, follow and unfollow requests through OkHttpUtil and hands the results to
 * the fragment. The page to fetch is kept in mpage, which the view sets through setPage() before
 * calling start() or loadMoreData(). Each result is posted to a Handler on the main looper,
 * because it touches views and shows toasts. A reply counts as good only when its success field is
 * 1. Other replies go to NetworkSupplementUtils with a retry callback that repeats the same
 * request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.footprint.stafflist;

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

public class FootprintFragment_StaffList_Presenter implements FootprintFragment_StaffList_Contract.Presenter {

    private final static String TAG = "[FMP]" + FootprintFragment_StaffList_Presenter.class.getSimpleName();

    private Context mContext;
    /**
     * Typed as the concrete fragment because the presenter calls loadComplete, setButtonStatus and
     * the toast helpers, which the contract does not declare.
     */
    private FootprintFragment_StaffList mView;

    //下拉刷新，加载更多数据
    private int mpage;
    /**
     * Request body, rebuilt by each request method just before posting. The list, follow and
     * unfollow requests all share this one field.
     */
    private JSONObject objectOperator;
    /**
     * Bound to the main looper, so every run() posted from the HTTP callbacks executes on the main
     * thread.
     */
    private Handler mainHandler;

    /**
     * mContext must not be null. It builds the main-thread Handler here, and later each token body
     * and toast string.
     */
    FootprintFragment_StaffList_Presenter(Context mContext, FootprintFragment_StaffList mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    /**
     * Only switches the indicator on. Each request's result handler switches it off again.
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        //获取员工列表
        getOperatorList(mpage);
    }

    /**
     * Posts the token fields plus page and a fixed limit of 10. That limit is the page size the
     * fragment's count check works against.
     */
    private void getOperatorList(int page) {
        Log.d(TAG, "-----------loadAbnormalLeaveWork()-----------");
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();

            objectOperator.put("page", page);
            objectOperator.put("limit", 10);
            Log.d(TAG, "员工列表页面上传信息 " + objectOperator.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Home/getOperatorList", objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadComplete() clears the view's isLoading flag, so a failed next-page
                        // fetch can be retried by scrolling again.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "获取员工列表失败 " + e);
            }

            @Override
            public void onResponse(String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        //开始处理后台返回消息
                        try {
                            JSONObject object = new JSONObject(msg);
                            // Only success equal to 1 passes the page to the view. A missing
                            // success key throws and falls into the catch below.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取员工列表成功 " + msg);
                                //开始处理
                                mView.setOperatorList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Loading is released before the error handling. The retry
                                // callback calls start(), which fetches the same mpage again with
                                // the indicator on.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparsable reply also releases loading and shows the same retry
                            // message as a network failure.
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });
    }

    @Override
    public void setPage(int i) {
        mpage = i;
    }

    @Override
    public void deleteAttention(ArrayList<String> list) {
        Log.d(TAG, "-----------deleteAttention()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();

            ArrayList staffIdArr = new ArrayList();
            staffIdArr.add(list.get(0));
            objectOperator.put("staffIdArr", new JSONArray(staffIdArr));
            Log.d(TAG, "取消关注上传信息 " + objectOperator.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Footprint/deleteFootprintSubscriptionStaff", objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取消关注失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        //开始处理后台返回消息
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                // The row's flag drops to 0 before the toast, so the button
                                // changes as soon as the server confirms.
                                mView.setButtonStatus(0, Integer.valueOf(list.get(1)));
                                Log.d(TAG, "取消关注成功 " + result);
                                mView.deleteAttentionSucess(object);
                            } else {
                                Log.d(TAG, "取消关注失败 " + object.toString());
                                // A failed reply may still carry per-staff messages, and these are
                                // shown. A code field also sends it to the shared error handler,
                                // whose retry repeats this removal with the same list.
                                if (!object.isNull("deleteResultInfo")) {
                                    mView.deleteAttentionSucess(object);
                                }
                                if (!object.isNull("code")) {
                                    Log.d(TAG, "获取数据失败 " + object.toString());
                                    NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            deleteAttention(list);
                                        }
                                    });
                                }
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

    @Override
    public void addAttention(ArrayList<String> list) {
        Log.d(TAG, "-----------addAttention()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectOperator = new TokenJSONObject(mContext).getTokenVersionObject();

            ArrayList staffIdArr = new ArrayList();
            staffIdArr.add(list.get(0));
            objectOperator.put("staffIdArr", new JSONArray(staffIdArr));
            Log.d(TAG, "特别关注上传信息 " + objectOperator.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Footprint/addFootprintSubscriptionStaff", objectOperator, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "关注失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        //开始处理后台返回消息
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                mView.setButtonStatus(1, Integer.valueOf(list.get(1)));
                                Log.d(TAG, "关注成功 " + result);
                                mView.setAddSucess(object);
                            } else {
                                // If `reason` is absent, this yields an empty string and the rest
                                // of this branch still runs.
                                object.optString("reason");
                                Log.d(TAG, "关注失败 " + object.toString());
                                // Per-staff results on a failed reply are still shown. The code
                                // check below then decides whether the shared handler offers a
                                // retry.
                                if (!object.isNull("addResultInfo")) {
                                    mView.setAddSucess(object);
                                }
                                if (!object.isNull("code")) {
                                    Log.d(TAG, "获取数据失败 " + object.toString());
                                    NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            addAttention(list);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        //启动刷新页面，同时重新获取数据
        startLoading();
        //获取员工列表
        getOperatorList(mpage);
    }
}
