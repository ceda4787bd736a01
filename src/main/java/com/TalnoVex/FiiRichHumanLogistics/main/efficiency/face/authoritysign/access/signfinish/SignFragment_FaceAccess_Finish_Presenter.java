/*
 * Fetches one page of completed face-access approvals for the fragment and hands the result back
 * to it on the main thread. The fragment sets the page number and optional date filter first. It
 * then calls start, which turns on the loading indicator, or calls getList directly for a next
 * page. A successful response goes to setList. Failures, most rejected responses and unreadable
 * bodies call loadComplete so the fragment can roll back its page counter, and rejections also go
 * to NetworkSupplementUtils, whose refresh callback reruns start with the same page.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.access.signfinish;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish.SignFragment_Finish_Contract;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_FaceAccess_Finish_Presenter implements SignFragment_Finish_Contract.Presenter {
    private static final String TAG = "[FMP]" + SignFragment_FaceAccess_Finish_Presenter.class.getSimpleName();
    private JSONObject jsonObject;
    private Context mContext;

    private SignFragment_FaceAccess_Finish mView;
    /**
     * Bound to the main looper so that every callback below touches the views on the UI thread.
     */
    private Handler mainHandler;
    private int mPage;
    private Map<String, String> map;

    SignFragment_FaceAccess_Finish_Presenter(Context mContext, SignFragment_FaceAccess_Finish mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        // 获取MainLooper
        mainHandler = new Handler(this.mContext.getMainLooper());
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            // Page size is 10 and signatureType is 1. The fragment's end-of-list check compares
            // its row count with the returned total, not with this limit.
            jsonObject.put("limit", 10);

            jsonObject.put("signatureType",1);

            // Only sDate and eDate are read from the filter; a null map sends the request without
            // dates.
            if(map != null){ // 增加筛选
                jsonObject.put("sDate",map.get("sDate"));
                jsonObject.put("eDate",map.get("eDate"));
            }
            Log.d(TAG, "签核列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Signature/getFaceAccessControlSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                // The indicator is hidden and loadComplete is called, so a failed load-more gets
                // its page number back before the user tries again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false); // 不显示刷新动画
                        mView.loadComplete();
                        Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false); // 不显示刷新动画
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // success equal to 1 is the only value treated as data. Any other
                            // value goes to the rejection branch, and a missing key throws into
                            // the catch below.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                mView.setList(jsonObject);
                            } else {
                                Log.d(TAG, "获取列表失败 " + jsonObject.toString());
                                // After a token refresh the same page is sent again, so the page is not
                                // stepped back then.
                                if (jsonObject.optInt("code") != NetworkSupplementUtils.CODE_TOKEN_EXPIRED) {
                                    mView.loadComplete();
                                }
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // start shows the indicator again and resends with the
                                        // page and filter already stored.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed is reported like a failed request;
                            // the indicator has already been hidden.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext,mContext.getString(R.string.all_use_getData_fail)+mContext.getString(R.string.tryagain),Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Read only on the next getList, so it must be set before start or getList.
        mPage = page;
    }

    @Override
    public void setMap(Map<String,String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Shown before the request. The failure and response callbacks both hide it again.
        mView.setLoadingIndicator(true); // 显示刷新动画
        getList();
    }
}
