/*
 * Fetches pages of finished face-picture signatures from the server for the fragment and hands the
 * results back on the main thread. The fragment sets the page number and an optional date filter
 * first, then calls start, which shows the loading indicator, or getList directly for load-more.
 * Each request sends the token fields plus page, a limit of 10 and signatureType 1. A reply whose
 * success is 1 goes to setList; other replies and errors end the load through loadComplete, except
 * a token-expired reply, and show a message.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.signfinish;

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

public class SignFragment_MyFace_Finish_Presenter implements SignFragment_Finish_Contract.Presenter {

    private static final String TAG = "[FMP]" + SignFragment_MyFace_Finish_Presenter.class.getSimpleName();

    private Context mContext;

    private SignFragment_MyFace_Finish mView;

    //  主线程
    private Handler mainHandler;

    // 分页
    private int mPage;
    /**
     * Date filter from the fragment; when null, no sDate or eDate is sent.
     */
    private Map<String, String> map;

    /**
     * Request body, rebuilt from the token object on every getList call.
     */
    private JSONObject jsonObject;

    SignFragment_MyFace_Finish_Presenter(Context context, SignFragment_MyFace_Finish view) {
        Log.d(TAG, "-----------init()-----------");

        mContext = context;
        mView = view;

        // 用于把网络回调切回主线程
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getFieldCardlist()-----------");

        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            // mPage is whatever the fragment set last, so a retry through start resends the same
            // page.
            jsonObject.put("page", mPage);
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 1);
            if(map != null){
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "签核列表上传信息 "+jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Signature" +
                "/getFacePicSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // loadComplete steps the page back when this was a load-more request, so the same
                // page is asked for again next time.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 进度条
                        mView.setLoadingIndicator(false);
                        // 停止上拉加载
                        mView.loadComplete();
                        // 弹窗提醒获取失败及重新获取
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) +
                                mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 进度条
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // A reply without a success field throws here and is handled in the
                            // catch below.
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取列表成功 " + result);
                                // 设置接口获取信息
                                mView.setList(jsonObject);
                            } else {
                                Log.d(TAG, "获取列表失败 " + jsonObject.toString());
                                // After a token refresh the same page is sent again, so the page is not
                                // stepped back then.
                                if (jsonObject.optInt("code") != NetworkSupplementUtils.CODE_TOKEN_EXPIRED) {
                                    mView.loadComplete();
                                }
                                NetworkSupplementUtils.HandlingExceptions(
                                        jsonObject,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // start shows the indicator again and reissues
                                                // getList with the current mPage.
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            // An unparseable reply ends the load the same way a network failure
                            // does.
                            e.printStackTrace();
                            // 停止上拉加载
                            mView.loadComplete();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail),
                                    Toast.LENGTH_LONG).show();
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

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Every callback branch turns the indicator off before handling the reply.
        mView.setLoadingIndicator(true);
        getList();
    }
}
