/*
 * Fetches a paged list of signature entries from the server and sends signature-status updates for
 * selected entries, reporting results back to the view. getList builds a token-bearing JSON body
 * from the stored page and optional date range, posts it, and hands the parsed reply to the view
 * on the main thread. setSignatureStatus posts a flag, a comment and a list of application codes,
 * toasts one result per code, then asks the view to refresh. setPage and setMap only store values,
 * so they must be called before getList for the request to carry them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signwaiting;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signwaiting.SignFragment_Waiting_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter held by SignFragment_MyFace_Waiting; every view callback it makes goes through
 * mainHandler.
 */
public class SignFragment_MyFace_Waiting_Presenter implements SignFragment_Waiting_Contract.Presenter {

    private static final String TAG = "[FMP]" + SignFragment_MyFace_Waiting_Presenter.class.getSimpleName();

    private Context mContext;
    private SignFragment_MyFace_Waiting mView;
    /**
     * Page number sent as "page". It stays 0 until setPage is called, and nothing in this class
     * advances it.
     */
    private int mPage;

    /**
     * Built on the context's main looper, so view and Toast calls posted from network callbacks
     * run on the UI thread.
     */
    private Handler mainHandler;

    /**
     * Request body, rebuilt on each call. The callbacks below declare a local of the same name for
     * the parsed reply, which hides this field.
     */
    private JSONObject jsonObject;
    /**
     * Optional date filter read by getList. When it is null, no date keys are sent. A map missing
     * "sDate" or "eDate" yields null, and putting null into an org.json object leaves that key
     * out.
     */
    private Map<String, String> map;

    SignFragment_MyFace_Waiting_Presenter(Context mContext, SignFragment_MyFace_Waiting mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getList(final boolean setRefresh) {
        Log.d(TAG, "-----------getFieldCardlist()-----------");

        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            // Ten entries per page, always with signatureType 0.
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 0);
            if (map != null) {
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://iot.example/Staff_management_app/Home/Signature/getFacePicSignatureList";
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The failure path ends loading and loadComplete on the UI thread, then shows a
                // retry toast. The log line runs on the callback's own thread.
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
                            final JSONObject jsonObject = new JSONObject(result);
                            // Only success == 1 counts as success. A missing "success" key throws,
                            // and the catch below ends loading and shows the failure message.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);

                                // The whole reply object is handed over, so the view picks out the
                                // list fields.
                                mView.refreshList(jsonObject, setRefresh);
                            } else {
                                Log.d(TAG, "获取列表失败 " + jsonObject.toString());
                                mView.loadComplete();
                                // The retry callback calls start(), not getList(setRefresh). It
                                // turns the indicator back on and always reloads with refresh
                                // true.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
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
    public void setSignatureStatus(final ArrayList<String> arl, final ArrayList<String> al) {
        Log.d(TAG, "-----------setSignatureStatus()-----------");

        // The indicator is turned on here because this path does not go through start().
        mView.setLoadingIndicator(true);

        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("signatureFlag", Integer.valueOf(arl.get(0)));
            jsonObject.put("applicationCodeArr", new JSONArray(al));
            jsonObject.put("comment", arl.get(1));
            Log.d(TAG, "上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://iot.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus";
        OkHttpUtil.getInstance().doPost(url, jsonObject, new OkHttpUtil.OkCallback() {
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
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取状态成功 " + result);

                                // Each entry in updateResultInfo adds a label, its
                                // applicationCode, its updateMsg and a full-width semicolon. For
                                // example, two entries give "<label>A1<msgA>；<label>B2<msgB>；". A
                                // missing key throws and lands in the catch below.
                                JSONArray array = jsonObject.getJSONArray("updateResultInfo");
                                StringBuilder builder = new StringBuilder();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    builder.append(mContext.getString(R.string.application_list_fieldcard_id));
                                    builder.append(object.getString("applicationCode"));
                                    builder.append(object.getString("updateMsg"));
                                    builder.append("；");
                                }
                                Toast.makeText(mContext, builder, Toast.LENGTH_SHORT).show();

                                // After a successful update the view reloads its list, so the
                                // updated entries show their new state.
                                mView.refresh(null);

                            } else {
                                Log.d(TAG, "获取状态失败 " + jsonObject.toString());
                                // Unlike a failed getList, a rejected update does not call
                                // loadComplete; the failure is left to HandlingExceptions.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the status update.
                                        setSignatureStatus(arl, al);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // An unparsable reply still refreshes the view, as a successful update
                            // does.
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail), Toast.LENGTH_LONG).show();
                            mView.refresh(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Takes effect on the next getList call.
        this.mPage = page;
    }

    @Override
    public void setMap(Map<String, String> map) {
        // Stores the reference itself; a null map clears the date filter for later requests.
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getList(true);
    }
}
