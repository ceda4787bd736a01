/*
 * A presenter that loads pages of face attendance signature requests and submits sign decisions
 * for them, both by JSON POST through OkHttpUtil. Callers call setPage and optionally setMap
 * first, because getList reads the page number and the date filter from fields. start shows the
 * loading indicator and then calls getList(true). setSignatureStatus posts a flag, a comment and a
 * set of application codes. Each network callback is re-posted to mainHandler, so view calls and
 * toasts run on the context's main looper. The shared jsonObject field is rebuilt from a fresh
 * token object at the start of each request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signwaiting;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting.SignFragment_FaceAccess_Waiting;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Waiting_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、处理View和Model之间的交互
 */
public class SignFragment_FaceAttendance_Waiting_Presenter implements SignFragment_Waiting_Contract.Presenter {
    private static final String TAG = "[FMP]" + SignFragment_FaceAccess_Waiting.class.getSimpleName();

    private SignFragment_FaceAttendance_Waiting mView;
    /**
     * Null means no date filter, so sDate and eDate are left out of the request.
     */
    private Map<String, String> map;//筛选
    /**
     * Stays 0 until setPage is called, and is sent unchanged on every getList until it is changed
     * again.
     */
    private int mPage;
    private Context mContext;
    private JSONObject jsonObject;
    /**
     * Bound to the main looper in the constructor so results from the HTTP callbacks can touch the
     * view and show toasts.
     */
    private Handler mainHandler;

    SignFragment_FaceAttendance_Waiting_Presenter(Context context, SignFragment_FaceAttendance_Waiting fragment) {
        this.mContext = context;
        this.mView = fragment;
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void getList(final boolean setRefresh) {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            // Each page holds 10 rows, so the caller moves through results by bumping mPage; page
            // 2 asks for rows 21 to 30 if the server pages from 1.
            jsonObject.put("page", mPage);
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 0);
            //筛选时间
            if (map != null) {
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On failure, indicator and load state are reset on the main thread, while the error log
        // is written on whatever thread runs the callback.
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Signature/getFaceAttendanceSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            // Only success == 1 updates the list; a missing key or unparsable body
                            // throws into the catch below, which ends the loading state and shows
                            // the fetch-failed message, with the indicator already hidden.
                            if (json.getInt("success") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                // The whole response and the setRefresh flag go to the view, which
                                // does the parsing of the list rows.
                                mView.refreshList(json, setRefresh);
                            } else {
                                Log.d(TAG, "获取列表失败 " + json.toString());
                                mView.loadComplete();
                                // The retry hook reruns start(), so the indicator is shown again
                                // and the same page and filter are fetched once more.
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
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

    @Override
    public void setSignatureStatus(final ArrayList<String> list, final ArrayList<String> applicationCodeArr) {
        Log.d(TAG, "-----------setSignatureStatus()-----------");
        // The indicator is shown here rather than by the caller; every outcome below hides it
        // again.
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("signatureFlag", Integer.valueOf(list.get(0)));
            // The codes go out as one JSON array, so a single request can sign several
            // applications at once.
            jsonObject.put("applicationCodeArr", new JSONArray(applicationCodeArr));
            jsonObject.put("comment", list.get(1));
            Log.d(TAG, "上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus", jsonObject, new OkHttpUtil.OkCallback() {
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
                Log.e(TAG, "获取状态失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("success") == 1) {
                                Log.d(TAG, "获取状态成功 " + result);

                                // The server returns one result per code. Each result adds the id
                                // label, the code and its message, then a full-width semicolon.
                                // For codes A1 and A2 with messages m1 and m2 this gives
                                // label+A1+m1+"；"+label+A2+m2+"；".
                                JSONArray array = json.getJSONArray("updateResultInfo");
                                StringBuilder change = new StringBuilder();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    change.append(mContext.getString(R.string.application_list_fieldcard_id));
                                    change.append(obj.getString("applicationCode"));
                                    change.append(obj.getString("updateMsg"));
                                    change.append("；");
                                }
                                Toast.makeText(mContext, change, Toast.LENGTH_SHORT).show();
                                // After a successful update the view is asked to refresh with a
                                // null map, so it reloads without a filter.
                                mView.refresh(null);
                            } else {
                                Log.d(TAG, "获取状态失败 " + json.toString());
                                NetworkSupplementUtils.HandlingExceptions(json, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the same flag, comment and codes that
                                        // were captured by this call.
                                        setSignatureStatus(list, applicationCodeArr);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            // A body that cannot be parsed still triggers a refresh, because the
                            // update may have been applied even though the reply was unreadable.
                            mView.refresh(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stores the value; nothing is loaded until getList or start runs.
        this.mPage = page;
    }

    @Override
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // getList does not show the indicator itself, so start does it before the request; every
        // callback path hides it.
        mView.setLoadingIndicator(true);
        getList(true);
    }
}
