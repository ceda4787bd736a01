/*
 * Presenter for the list of field-card records still waiting for approval: it fetches the list one
 * page at a time and sends approve or reject decisions. Both calls POST a token-based JSON body
 * through OkHttpUtil and post their callbacks to mainHandler, so view updates and toasts run on
 * the main thread. The values given to setPage and setMap are read only when the next getList call
 * builds its request. Each request rebuilds objectFieldcard, so the list and status calls share
 * that one field. When the server reports failure, the callback given to HandlingExceptions
 * repeats the original request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting;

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

/**
 * 打卡外勤界面
 */
public class SignFragment_Fieldcard_Waiting_Presenter implements SignFragment_Waiting_Contract.Presenter {
    private static final String TAG = "[FMP]" + SignFragment_Fieldcard_Waiting_Presenter.class.getSimpleName();
    private Context mContext;
    private SignFragment_Fieldcard_Waiting mView;

    /**
     * Starts at 0 until setPage is called and is sent as "page" on every list request; start does
     * not reset it.
     */
    private int mPage;//当前页面page
    /**
     * Optional date filter read by getList; when null, no sDate or eDate is sent, and a map
     * missing one of the keys puts null, which org.json treats as removing that key.
     */
    private Map<String, String> map;
    /**
     * Bound to the context's main looper so the network callbacks can hand their work to the UI
     * thread.
     */
    private Handler mainHandler;
    private JSONObject objectFieldcard;

    /**
     * mContext serves as the source of the main looper, the token object, string resources and
     * toasts, so it must stay valid for as long as requests can complete.
     */
    SignFragment_Fieldcard_Waiting_Presenter(Context context, SignFragment_Fieldcard_Waiting fragment) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        this.mView = fragment;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // The indicator is shown before the request, and every callback path in getList clears it
        // again.
        mView.setLoadingIndicator(true);
        getList(true);
    }

    /**
     * 获取外勤等待签核记录列表
     */
    @Override
    public void getList(final boolean setRefresh) {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        try {
            // A fresh token object for each call keeps fields from a status update, such as
            // signatureFlag, out of the list request.
            objectFieldcard = new TokenJSONObject(mContext).getTokenVersionObject();
            objectFieldcard.put("page", mPage);
            // Page size is fixed at 10 records.
            objectFieldcard.put("limit", 10);
            objectFieldcard.put("signatureType", 0);//0 未签核
            if (map != null) {
                objectFieldcard.put("sDate", map.get("sDate"));
                objectFieldcard.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "外勤等待签核列表上传信息 " + objectFieldcard.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://iot.example/Staff_management_app/Home/Signature/getWorkFieldSignatureList";
        OkHttpUtil.getInstance().doPost(url, objectFieldcard, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // On failure the indicator and the view's loading state are both ended, so the
                // list cannot stay stuck in a loading state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取外勤等待签核列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only success == 1 counts as success; any other value goes to
                            // HandlingExceptions. If "success" is missing, getInt throws and the
                            // catch ends loading and shows the failure message, after the indicator
                            // is already cleared.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取外勤等待签核列表成功 " + result);
                                // The whole response and the caller's setRefresh flag are passed
                                // to the view unchanged.
                                mView.refreshList(jsonObject, setRefresh);
                            } else {
                                Log.d(TAG, "获取外勤等待签核列表成功 " + jsonObject.toString());
                                // loadComplete runs before the error handling, so the loading
                                // state ends even when a retry follows.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start, so it shows the indicator
                                        // again and refetches with setRefresh true, whatever flag
                                        // the first call used.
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

    /**
     * 审核外勤等待签核状态
     */
    @Override
    public void setSignatureStatus(final ArrayList<String> signStatusInfo, final ArrayList<String> applicationCodeArr) {
        Log.d(TAG, "-----------setSignatureStatus()-----------");
        // The indicator goes up before the body is built; each callback path below clears it.
        mView.setLoadingIndicator(true);
        try {
            objectFieldcard = new TokenJSONObject(mContext).getTokenVersionObject();
            // signStatusInfo must hold at least two entries: index 0 is a whole-number string used
            // as the flag, and index 1 is the comment.
            objectFieldcard.put("signatureFlag", Integer.valueOf(signStatusInfo.get(0)));
            // Every application code in the list is sent in a single request as a JSON array.
            objectFieldcard.put("applicationCodeArr", new JSONArray(applicationCodeArr));
            // A null comment is sent as an empty string.
            objectFieldcard.put("comment", signStatusInfo.get(1) != null ? signStatusInfo.get(1) : "");
            Log.d(TAG, "外勤签核状态上传信息 " + objectFieldcard.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://iot.example/Staff_management_app/Home/Signature/updateSignatureStatus";
        OkHttpUtil.getInstance().doPost(url, objectFieldcard, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取外勤签核状态失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取外勤签核状态成功 " + result);
                                // The reply carries one result per application; for two entries
                                // A01 and A02 the toast reads
                                // label+A01+msg1+"；"+label+A02+msg2+"；".
                                JSONArray jsonArray = jsonObject.getJSONArray("updateResultInfo");
                                JSONObject jo;
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jo = jsonArray.getJSONObject(i);
                                    stringBuilder.append(mContext.getString(R.string.application_list_fieldcard_id)).append(jo.getString("applicationCode")).append(jo.getString("updateMsg")).append("；");
                                }
                                Toast.makeText(mContext, stringBuilder, Toast.LENGTH_SHORT).show();
                                // After a successful update the list is reloaded, so the processed
                                // records leave the waiting list.
                                mView.refresh(null);
                            } else {
                                Log.d(TAG, "获取外勤签核状态成功 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the same flag, comment and codes.
                                        setSignatureStatus(signStatusInfo, applicationCodeArr);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // Unlike getList, this path calls no loadComplete, only the toast.
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int mPage) {
        this.mPage = mPage;
    }

    @Override
    public void setMap(Map<String, String> mMap) {
        this.map = mMap;
    }
}
