/*
 * Presenter for the face-access waiting-signature screen: it loads the list page by page and
 * submits sign decisions for chosen applications, both as JSON posts built on a token object.
 * getList and setSignatureStatus each rebuild the shared jsonObject body, post it through
 * OkHttpUtil, and push every view update and toast onto the main thread through mainHandler. A
 * response whose "success" is 1 goes to the view. Any other value goes to
 * NetworkSupplementUtils.HandlingExceptions, with a retry that repeats the request. setPage and
 * setMap only store values, so they must be called before getList or start for the next request to
 * use them.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signwaiting;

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

public class SignFragment_FaceAccess_Waiting_Presenter implements SignFragment_Waiting_Contract.Presenter {

    private static final String TAG = "[FMP]" + SignFragment_FaceAccess_Waiting_Presenter.class.getSimpleName();

    private SignFragment_FaceAccess_Waiting mView;
    private Context mContext;
    /**
     * Stays 0 until setPage is called, and is sent as "page" on every getList request.
     */
    private int mPage;
    /**
     * Bound to the main looper, so the network callbacks hand their view and toast work to it
     * instead of running that work in the callback itself.
     */
    private Handler mainHandler;
    /**
     * Optional filter: null sends no date range, and only its "sDate" and "eDate" keys are read.
     */
    private Map<String, String> map;

    /**
     * Request body shared by both requests and replaced at the start of each one; the callbacks
     * never read it.
     */
    private JSONObject jsonObject;

    SignFragment_FaceAccess_Waiting_Presenter(Context context, SignFragment_FaceAccess_Waiting view){
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getList(final boolean setRefresh) {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            jsonObject.put("limit", 10);//显示的条数
            jsonObject.put("signatureType", 0);
            // If the map lacks a key, map.get returns null, and org.json's put with a null value
            // removes the key, so that date is simply left out.
            if (map != null){
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Signature/getFaceAccessControlSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception errorMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // This log runs on the callback's own thread, possibly before the posted runnable
                // has updated the view.
                Log.e(TAG, "获取列表失败 " + errorMsg);
            }

            @Override
            public void onResponse(final String response) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Only 1 counts as success; a missing "success" key throws
                            // JSONException and lands in the catch below.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取列表成功 " + response);
                                mView.refreshList(object, setRefresh);
                            } else {
                                Log.d(TAG, "获取列表失败 " + object.toString());
                                mView.loadComplete();
                                // The retry calls start() rather than getList(setRefresh), so a
                                // retried load always shows the spinner and passes refresh=true.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        SignFragment_FaceAccess_Waiting_Presenter.this.start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed response ends the loading state and shows the
                            // fetch-failed message. The spinner was already hidden above.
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
    public void setSignatureStatus(final ArrayList<String> signatureInfo, final ArrayList<String> applicationCodes) {
        Log.d(TAG, "-----------setSignatureStatus()-----------");
        mView.setLoadingIndicator(true);//显示progressbar
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("signatureFlag", Integer.valueOf(signatureInfo.get(0)));
            // The codes become a JSON string array, e.g. ["A1","A2"] for two selected
            // applications.
            jsonObject.put("applicationCodeArr", new JSONArray(applicationCodes));
            jsonObject.put("comment", signatureInfo.get(1));
            Log.d(TAG, "上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus", jsonObject,
                new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                mView.loadComplete();
                                Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "获取状态失败 " + errorMsg);
                    }

                    @Override
                    public void onResponse(final String response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("success") == 1) {
                                        Log.d(TAG, "获取状态成功 " + response);
                                        // Each result adds label + code + message + a full-width
                                        // semicolon, so two entries give "labelA1msg；labelA2msg；",
                                        // and an empty array gives an empty toast.
                                        JSONArray array = object.getJSONArray("updateResultInfo");
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (int i = 0; i < array.length(); i++){
                                            JSONObject objectInArray = array.getJSONObject(i);
                                            stringBuilder.append(mContext.getString(R.string.application_list_fieldcard_id));
                                            stringBuilder.append(objectInArray.getString("applicationCode"));
                                            stringBuilder.append(objectInArray.getString("updateMsg"));
                                            stringBuilder.append("；");
                                        }
                                        Toast.makeText(mContext, stringBuilder, Toast.LENGTH_SHORT).show();
                                        // The view's refresh is called only after the summary
                                        // toast has been queued.
                                        mView.refresh(null);
                                    } else {
                                        Log.d(TAG, "获取状态失败 " + object.toString());
                                        NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // The retry resends the same flag, comment and
                                                // codes, which the callback captured as final
                                                // arguments.
                                                SignFragment_FaceAccess_Waiting_Presenter.this.setSignatureStatus(signatureInfo, applicationCodes);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // Unlike the list path, a parse error here ends with
                                    // refresh(null) instead of loadComplete().
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mContext.getString(R.string.all_use_postData_fail)+mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                    mView.refresh(null);
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getList(true);
    }

}
