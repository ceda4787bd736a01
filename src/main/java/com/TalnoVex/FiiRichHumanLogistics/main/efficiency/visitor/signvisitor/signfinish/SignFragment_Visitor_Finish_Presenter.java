/*
 * Loads one page of the finished visitor sign-off list for SignFragment_Visitor_Finish. The view
 * first sets the page and optional filter map, then calls start for a fresh load or getList for
 * load-more. getList posts a token-carrying JSON body, and the reply is handled on the main thread
 * through mainHandler. A reply with success 1 goes to the view's setList. Any other reply, an
 * unparsable reply or a network failure calls loadComplete so the view can request again, and
 * failures and unparsable replies also show a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.signvisitor.signfinish;

import android.annotation.SuppressLint;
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

public class SignFragment_Visitor_Finish_Presenter implements SignFragment_Finish_Contract.Presenter {
    private static final String TAG = "[FMP]" + SignFragment_Visitor_Finish_Presenter.class.getSimpleName();

    private Context mContext;
    private Handler mainHandler;
    private JSONObject jsonObject;
    private Map<String, String> map;
    /**
     * Page number sent with the next request; the view sets it before each start or getList.
     */
    private int mPage;
    private SignFragment_Visitor_Finish mView;

    @SuppressLint("LogTagMismatch")
    SignFragment_Visitor_Finish_Presenter(Context context, SignFragment_Visitor_Finish view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        // Bound to the context's main looper so that reply handling, which updates views, runs on
        // the main thread; the context must be non-null.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Only start turns the indicator on; load-more calls getList directly, so the indicator is
        // left alone.
        mView.setLoadingIndicator(true);
        getList();
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        //设置json参数
        try {
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page",mPage);
            // Ten rows per page; the view's end-of-list check compares its row total with the
            // reply's count, not with this limit.
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 1);
            // Without a filter map no dates are sent; Android's JSONObject.put removes the key
            // when the value is null, so a map missing sDate or eDate also omits that key.
            if (map != null){
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "访客完成签核列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //发送请求，查询访客已完成签核列表
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Signature/getVisitorSignatureList", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The failure path still resets the view's load state, so the next scroll to the
                // bottom asks for the same page again.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭刷新控件
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取访客完成签核列表失败 " +e );
            }
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //关闭刷新控件
                        mView.setLoadingIndicator(false);
                        // This local shadows the request-body field; only the reply is parsed
                        // here.
                        JSONObject jsonObject ;
                        try {
                            jsonObject = new JSONObject(result);
                            // getInt throws if success is missing or not numeric, which lands in
                            // the catch below.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取访客完成签核列表成功 " + result);
                                //显示签核列表
                                mView.setList(jsonObject);
                            }
                            else {
                                Log.d(TAG, "获取访客完成签核列表失败 " + jsonObject.toString());
                                // On a failed reply, the refresh callback reruns start, which
                                // resends with whatever page and map were set last.
                                mView.loadComplete();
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
    public void setPage(int page) {
        // Read only when getList builds the next body.
        mPage = page;
    }

    @Override
    public void setMap(Map<String, String> myMap) {
        map = myMap;
    }
}
