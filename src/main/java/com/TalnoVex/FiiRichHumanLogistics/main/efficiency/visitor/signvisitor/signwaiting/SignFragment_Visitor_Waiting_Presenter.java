/*
 * Loads the pages of visitor applications awaiting signature and sends sign-off decisions for
 * them, passing each result back to the waiting-list fragment. The fragment sets the page number
 * and an optional date range through setPage and setMap, and getList reads both when it builds
 * each request, so they must be set before the call they should affect. Every network callback is
 * posted through mainHandler so view updates and toasts run on the main thread. After a successful
 * sign-off the fragment's refresh is called.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signwaiting;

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
 * 待签核：presenter
 */

public class SignFragment_Visitor_Waiting_Presenter implements SignFragment_Waiting_Contract.Presenter {

    private static final String TAG = "[FMP]" + SignFragment_Visitor_Waiting_Presenter.class.getSimpleName();

    private Context mContext;
    private SignFragment_Visitor_Waiting mView;
    /**
     * Request body shared by getList and setSignatureStatus; each call builds a fresh token object
     * into it before posting.
     */
    private JSONObject jsonObject;

    private Handler mainHandler;

    /**
     * Page number sent by getList; only setPage changes it, so a retry asks for the same page
     * again.
     */
    private int mPage;

    /**
     * Optional date range; when null no sDate or eDate is sent, otherwise both values are read
     * from the sDate and eDate keys.
     */
    private Map<String,String> map;

    SignFragment_Visitor_Waiting_Presenter(Context context, SignFragment_Visitor_Waiting fragment) {
        mContext = context;
        mView = fragment;
        // Bound to the main looper of the given context, so the Runnables posted from OkHttp
        // callbacks touch the view and show toasts on the UI thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // The indicator is shown first; every response path of getList turns it off again.
        mView.setLoadingIndicator(true);
        // start always asks for a refresh (isRefresh true), including when it runs as the retry
        // action of a failed load.
        getList(true);
    }

    @Override
    public void getList(final boolean isRefresh) {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        try {
            // The body starts from the token object and then gets the paging fields: after
            // setPage(3) the request carries page 3 with limit 10. signatureType 0 is sent on
            // every list request.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 0);
            // Without a map no date fields are added, so the server gets an unfiltered request.
            if (map != null) {
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://hr-backend.example/Staff_management_app/Home/Signature/getVisitorSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Failure clears the indicator and ends any pending load before telling
                        // the user to try again.
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取访客等待签核列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject info = new JSONObject(result);
                            // A success value of 1 passes the whole reply to the fragment with the
                            // isRefresh flag captured from the call; a missing success key throws
                            // and lands in the catch below.
                            if (info.getInt("success") == 1) {
                                Log.d(TAG, "获取访客等待签核列表成功 " + result);
                                mView.refreshList(info,isRefresh);
                            } else {
                                Log.d(TAG, "获取访客等待签核列表失败 " + info.toString());
                                mView.loadComplete();
                                // Any other success value ends the load and hands the reply to the
                                // shared error handler, whose retry action runs start(), so the
                                // same page is asked for again with isRefresh true.
                                NetworkSupplementUtils.HandlingExceptions(info, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed leaves the indicator off, ends the
                            // pending load and shows the fetch-failure message.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * 访客状态签核
     */

    @Override
    public void setSignatureStatus(final ArrayList<String> list, final ArrayList<String> StringArrayList) {
        // Expects list to hold the signature flag as an integer string at index 0 and the comment
        // text at index 1; StringArrayList holds the application codes, sent together as one JSON
        // array.
        Log.d(TAG, "-----------setSignatureStatus()-----------");
        // Only the indicator is toggled on this path; the list's load state is left alone.
        mView.setLoadingIndicator(true);
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("signatureFlag", Integer.valueOf(list.get(0)));
            jsonObject.put("applicationCodeArr", new JSONArray(StringArrayList));
            jsonObject.put("comment", list.get(1));
            Log.d(TAG, "访客状态上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://hr-backend.example/Staff_management_app/Home/Signature/updateVisitorSignatureStatus", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取访客签核状态失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject info = new JSONObject(result);
                            if (info.getInt("success") == 1) {
                                Log.d(TAG, "获取访客签核状态成功 " + result);
                                // From here result names the update array; the log line above
                                // still refers to the reply string.
                                JSONArray result = info.getJSONArray("updateResultInfo");
                                StringBuilder stringBuilder = new StringBuilder();
                                // Each entry adds the label, its code, its message and a
                                // full-width semicolon, so entries A1 and A2 give
                                // "labelA1msg1；labelA2msg2；" in one short toast.
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jsonObject = result.getJSONObject(i);
                                    stringBuilder.append(mContext.getString(R.string.application_list_fieldcard_id));
                                    stringBuilder.append(jsonObject.getString("applicationCode"));
                                    stringBuilder.append(jsonObject.getString("updateMsg"));
                                    stringBuilder.append("；");
                                }
                                Toast.makeText(mContext, stringBuilder, Toast.LENGTH_SHORT).show();
                                mView.refresh(null);
                            } else {
                                Log.d(TAG, "获取访客签核状态失败 " + info.toString());
                                NetworkSupplementUtils.HandlingExceptions(info, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry here resends the signature update.
                                        setSignatureStatus(list, StringArrayList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed reply only shows a toast; the indicator was already
                            // turned off at the top of run.
                            e.printStackTrace();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stored; it takes effect on the next getList.
        mPage = page;
    }

    @Override
    public void setMap(Map<String, String> stringMap) {
        // The map reference itself is kept, so later changes made to that same map show up in the
        // next request.
        map = stringMap;
    }

}
