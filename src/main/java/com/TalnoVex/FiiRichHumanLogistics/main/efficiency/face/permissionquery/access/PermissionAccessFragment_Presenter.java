/*
 * Builds the request bodies for the face access-control authorization list and for cancelling
 * authorizations, posts them through OkHttpUtil, and hands the replies to the view on the main
 * thread. The view first stores a page and an optional date through setPage and setDate. start
 * turns the loading indicator on and calls getList, while loadMoreData calls getList without it,
 * so both send whatever page and date were stored last. Replies whose success field is 1 go to
 * setList or cacleFaceAuthSuccess. Other replies go to NetworkSupplementUtils.HandlingExceptions
 * with a refresh callback that repeats the request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.access;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.application.FaceApplicationFragment_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionAccessFragment_Presenter implements FaceApplicationFragment_Contract.Presenter{

    private static final String TAG = "[FMP]" + PermissionAccessFragment_Presenter.class.getSimpleName();

    private Context mContext;

    private PermissionAccessFragment mView;

    /**
     * Request body of the latest call; getList and cacleFaceAuth each replace it with the object
     * from a new TokenJSONObject before adding their own fields.
     */
    private JSONObject objectVisitorManage;

    /**
     * Bound to the context's main looper so the network callbacks can update the view and show
     * toasts on the main thread.
     */
    private Handler mainHandler;

    /**
     * Sent as the "page" field; it stays 0 until setPage is called.
     */
    private int page;

    /**
     * getList adds a "date" field only when this is non-empty, so the default sends no date
     * filter.
     */
    private String date = "";

    PermissionAccessFragment_Presenter(Context mContext, PermissionAccessFragment mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getList();
    }

    @Override
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getVisitorManagementList()-----------");
        try {
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page", page);
            // Page size is fixed at 10 rows per request.
            objectVisitorManage.put("limit",10);
            if(!date.isEmpty()){
                objectVisitorManage.put("date",date);
            }

            Log.d(TAG, "页面上传信息 " + objectVisitorManage.toString());
        } catch (JSONException e) {
            // If building the body throws, the request is still sent with whatever
            // objectVisitorManage holds at that point.
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.service.example/Staff_management_app/Home/Face/getFaceAccessControlAuthList", objectVisitorManage,new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure turns off the indicator and calls loadComplete, so the view
                        // leaves both loading states before the toast appears.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e );
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A reply without an integer success field throws JSONException and
                            // lands in the catch below, which shows the same toast as a network
                            // failure.
                            if (jsonObject.getInt("success")==1){
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setList(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // loadComplete runs before the error handler, so the list leaves
                                // its loading state whatever the handler then does.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start rather than getList, so the
                                        // loading indicator shows again and the stored page and
                                        // date are reused.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                    + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                }
            }
                });
        }
        });
    }

    @Override
    public void cacleFaceAuth(final ArrayList<String> opCameraCode) {
        // The indicator goes on before the body is built; the failure path and every response path
        // below turn it off again.
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            // Each opCameraCode string becomes one element of opCameraCodeArr, so one request can
            // cancel several authorizations.
            JSONArray jsonArray = new JSONArray(opCameraCode);
            objectVisitorManage.put("opCameraCodeArr",jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 " + objectVisitorManage.toString());
        OkHttpUtil.getInstance().doPost("https://api.service.example/Staff_management_app/Home/Face/cancelFaceAuth", objectVisitorManage, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        // This failure path calls loadComplete, while the success and error
                        // replies below leave the list's loading state alone.
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e.getMessage()  );
            }

            @Override
            public void onResponse(final String result){
            mainHandler.post(new Runnable() {
            @Override
            public void run() {
            mView.setLoadingIndicator(false);
            try {
            JSONObject jsonObject = new JSONObject(result);
            // On success the whole reply object is handed to the view unchanged.
            if (jsonObject.getInt("success")==1){
                Log.d(TAG, "获取数据成功 " + result);
                mView.cacleFaceAuthSuccess(jsonObject);
            }else {
                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                // The error handler's refresh sends the cancellation again after a token
                // refresh.
                @Override
                public void refreshData() {
                    cacleFaceAuth(opCameraCode);
                }
            });
            }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail)
                        + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
        }
        }
        });
        }
        });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start is used both for a fresh load and for the error retry; it shows the indicator that
        // every getList reply turns off.
        mView.setLoadingIndicator(true);
        getList();
    }
}
