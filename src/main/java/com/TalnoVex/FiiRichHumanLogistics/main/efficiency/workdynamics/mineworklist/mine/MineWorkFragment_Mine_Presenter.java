/*
 * Loads a paged work-story list for the view's acdId, optionally narrowed by sDate and eDate, and
 * deletes chosen entries by their codes. The page and filter map live in mPage and mMap and are
 * set from outside; startLoading shows the indicator and fetches them, and loadMoreData fetches
 * them without it. List and delete requests both go through OkHttpUtil and post their results to
 * the main looper. On a non-success reply each calls NetworkSupplementUtils with a retry that
 * either restarts the list load or resends the same delete.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.mineworklist.mine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineWorkFragment_Mine_Presenter implements MineWorkFragment_Mine_Contract.Presenter {

    private static final String TAG = "[FMP]" + MineWorkFragment_Mine_Presenter.class.getSimpleName(); //类名

    private Context mContext; //上下文
    private Handler mainHandler; //主线程
    /**
     * Kept apart from the list body, so a delete does not overwrite the list request fields; each
     * delete call rebuilds it.
     */
    private JSONObject objectDelWork; //删除我的动态上传信息
    private JSONObject objectWorkDynamics; //我的工作动态列表上传信息
    private int mPage; //页码 页数 当前页
    private MineWorkFragment_Mine mView;
    /**
     * Starts empty rather than null, so the first load takes the map branch and looks up sDate and
     * eDate, which are then absent; setMap may replace it with null, which skips the date fields
     * entirely.
     */
    private Map<String, String> mMap = new HashMap<>(); //起始时间

    public void setMap(Map<String, String> map) {
        this.mMap = map;
    }

    /**
     * Only this setter changes mPage; the load methods reuse whatever page was set last, 0 by
     * default.
     */
    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    MineWorkFragment_Mine_Presenter(Context context, MineWorkFragment_Mine view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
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
        // Both the page and the filter come from the presenter's fields, so setPage and setMap
        // must be called before this to change what is fetched.
        getWorkDynamicsList(mPage, mMap);
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        // Same request as startLoading, but the loading indicator is not turned on.
        getWorkDynamicsList(mPage, mMap);
    }

    /**
     * 获取我的动态列表
     */
    @Override
    public void getWorkDynamicsList(int page, Map<String, String> map) {
        Log.d(TAG, "-----------getWorkDynamicsList()-----------");
        //创建访问参数数据
        try {
            objectWorkDynamics = new TokenJSONObject(mContext).getTokenVersionObject();
            objectWorkDynamics.put("page", page); //页码 页数 当前页
            objectWorkDynamics.put("limit", 10); //每次获取的数据量
            // searchType is 1 here, where the history presenter sends 3 to the same URL.
            objectWorkDynamics.put("searchType", 1); //搜索条件 维度
            // getAcdId must return a decimal integer string; otherwise parseInt throws
            // NumberFormatException, which the JSONException catch below does not handle.
            objectWorkDynamics.put("acdId", Integer.parseInt(mView.getAcdId())); //专案id
            if (map!=null) {
                // With the default empty map, get returns null and org.json's put removes the key,
                // so neither date is sent; with only sDate in the map, only sDate goes into the
                // body.
                objectWorkDynamics.put("sDate", map.get("sDate")); //开始时间
                objectWorkDynamics.put("eDate", map.get("eDate")); //结束时间
            }
            Log.d(TAG, "我的工作动态列表上传信息 " + objectWorkDynamics.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //访问网络
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/WorkStory/getWorkStoryList", objectWorkDynamics, new OkHttpUtil.OkCallback() {

            //请求失败
            @Override
            public void onFailure(Exception e) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ends load-more so the user can try again.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG ,"获取我的工作动态列表失败 " + e);
            }

            //请求成功
            @Override
            public void onResponse(final String result) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before parsing so every response path, including a
                        // JSONException, leaves the indicator off.
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // Any success value other than 1 ends load-more and goes to the shared
                            // error handler. A missing success key throws JSONException, which ends
                            // load-more and shows the failure message.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取我的工作动态列表成功 " + result);
                                mView.setWorkDynamicsList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // start reloads with the current mPage and mMap, so the
                                        // retry repeats the same query.
                                        MineWorkFragment_Mine_Presenter.this.start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * 删除我的动态
     */
    @Override
    public void deleteMineWorkDynamics(final ArrayList<String> workStoryCodeArr) {
        // workStoryCodeArr is final because the retry callback captures it and resends the
        // identical list.
        Log.d(TAG, "-----------deleteMineWorkDynamics()-----------");
        // Shown before the body is built; each callback path below turns it off, but unlike the
        // list loads none of them calls loadComplete.
        mView.setLoadingIndicator(true);
        //创建访问参数数据
        try {
            objectDelWork = new TokenJSONObject(mContext).getTokenVersionObject();
            // The list becomes a JSON array of code strings in the same order; an empty list is
            // sent as [].
            objectDelWork.put("workStoryCodeArr", new JSONArray(workStoryCodeArr)); //我的工作动态code列表
            Log.d(TAG, "删除我的动态上传信息 " + objectDelWork.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //访问网络
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/WorkStory/deleteWorkStory", objectDelWork, new OkHttpUtil.OkCallback() {

            //请求失败
            @Override
            public void onFailure(Exception e) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG ,"删除我的动态失败 " + e);
            }

            //请求成功
            @Override
            public void onResponse(final String result) {
                //回到主线程更新UI
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "删除我的动态成功 " + result);
                                // The response object goes to the view as it is; the list is not
                                // reloaded from here.
                                mView.deleteMineSucess(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // A retry here resends the delete.
                                        MineWorkFragment_Mine_Presenter.this.deleteMineWorkDynamics(workStoryCodeArr);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON or lacks an integer success field lands
                            // here, and only the toast follows, with no retry.
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
