/*
 * Loads pages of face attendance authorisation records and cancels authorisations by posting JSON
 * requests to the server, then drives the attendance fragment from the replies. Each request
 * starts from the token/version object built by TokenJSONObject, gets its own fields added, and is
 * sent with OkHttpUtil. Every callback is posted through the main-looper Handler, so view updates
 * and toasts run on the UI thread. The view sets page and date before start() or loadMoreData()
 * runs getList(). When the server answers with success other than 1, the reply goes to
 * NetworkSupplementUtils.HandlingExceptions with a refresh callback that sends the same request
 * again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.permissionquery.attendance;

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

/**
 * Serves as the Presenter of FaceApplicationFragment_Contract but holds the concrete
 * PermissionAttendanceFragment, so it can call that fragment's own methods such as setList and
 * cacleFaceAuthSuccess.
 */
public class PermissionAttendanceFragment_Presenter implements FaceApplicationFragment_Contract.Presenter {
    private static final String TAG = "[FMP]" + PermissionAttendanceFragment_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Request body shared by both requests; each request reassigns it before posting, so it always
     * holds the body of the most recent call.
     */
    private JSONObject objectVisitorManage;
    private PermissionAttendanceFragment mView;
    /**
     * Sent unchanged as "page"; stays 0 until the view calls setPage.
     */
    private int page;
    /**
     * An empty string means no date filter. setDate must not be given null, because getList calls
     * isEmpty on it.
     */
    private String date = "";
    /**
     * Built on the context's main looper; OkHttpUtil callbacks are forwarded through it so
     * fragment and Toast calls happen on the main thread, whatever thread the callback arrives on.
     */
    private Handler mainHandler;

    PermissionAttendanceFragment_Presenter(Context mContext, PermissionAttendanceFragment mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void loadMoreData() {
        // Unlike start(), this leaves the full-screen loading indicator off and relies on the
        // list's own load-more footer.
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
            // If building the body throws JSONException, the stack trace is printed and the post
            // below still goes out with whatever body was assigned.
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            objectVisitorManage.put("page", page);
            // Fixed page size of 10 records per request.
            objectVisitorManage.put("limit", 10);
            // The date key is added only when a filter is set; setDate("") drops it from later
            // requests.
            if (!date.isEmpty()) {
                objectVisitorManage.put("date", date);
            }
            Log.d(TAG, "上传信息 " + objectVisitorManage.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/getFaceAttendanceAuthList",
                objectVisitorManage, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // On a network failure the indicator is hidden and loadComplete is called,
                        // so the list can trigger another load later.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();
                                Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取访客列表失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // getInt throws JSONException when "success" is missing; that
                                    // lands in the catch below and is treated like a malformed
                                    // body.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取访客列表成功 " + result);
                                        // On success the whole response object goes to the
                                        // fragment, which extracts the records itself.
                                        mView.setList(object);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + object.toString());
                                        mView.loadComplete();
                                        // The retry goes through start(), so it shows the
                                        // indicator again and repeats the request with the current
                                        // page and date.
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A body that cannot be parsed still ends the load-more state,
                                    // so paging is not left stuck.
                                    mView.loadComplete();
                                    Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void cacleFaceAuth(final ArrayList<String> list) {
        // Turned on before the request; both callbacks turn it off again.
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectVisitorManage = new TokenJSONObject(mContext).getTokenVersionObject();
            // Each string in the list becomes one element of the camera-code array; an empty list
            // sends an empty array.
            objectVisitorManage.put("opCameraCodeArr", new JSONArray(list));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "上传信息 " + objectVisitorManage.toString());
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/cancelFaceAuth",
                objectVisitorManage, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();
                                Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取数据失败 " + e.getMessage());
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // success == 1 hands the full reply to cacleFaceAuthSuccess.
                                    // Any other value goes to HandlingExceptions, and that branch
                                    // does not call loadComplete.
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取数据访客成功 " + result);
                                        mView.cacleFaceAuthSuccess(object);
                                    } else {
                                        Log.d(TAG, "获取数据访客失败 " + object.toString());
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // A retry here sends the cancel request again.
                                                cacleFaceAuth(list);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getList();
    }
}
