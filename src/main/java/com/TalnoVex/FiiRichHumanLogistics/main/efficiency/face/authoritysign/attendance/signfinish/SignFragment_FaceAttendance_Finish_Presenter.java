/*
 * Builds and posts the paged list request for the face-attendance fragment and sends each outcome
 * back on the main thread. The fragment sets the page and filter map first. start then turns on
 * the loading indicator and calls getList, while load-more calls getList directly. A reply with
 * success 1 goes to setList. Other replies, network failures and unreadable bodies call
 * loadComplete, except an expired-token reply, whose retry through start sends the same page
 * again.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.attendance.signfinish;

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

public class SignFragment_FaceAttendance_Finish_Presenter implements SignFragment_Finish_Contract.Presenter {
    private static final String TAG = "[FMP]" + SignFragment_FaceAttendance_Finish_Presenter.class.getSimpleName();
    private Context mContext;   //父节点上下文
    private SignFragment_FaceAttendance_Finish mView; //绑定视图
    private int mPage;                  //列表页数
    private Map<String, String> map;    //搜索条件
    private JSONObject jsonObject;      //Post请求参数
    private Handler mainHandler;
    /**
     * The handler uses the context's main looper, and every view update in the request callbacks
     * is posted through it.
     */
    SignFragment_FaceAttendance_Finish_Presenter(Context context, SignFragment_FaceAttendance_Finish view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;

        //初始化主线程
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void getList() {
        Log.d(TAG, "-----------getFieldCardlist()-----------");

        //带上传信息
        try {
            // If a put throws, the exception is only printed and the post still goes out with the
            // fields set so far.
            jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
            jsonObject.put("page", mPage);
            // Ten rows per page; the fragment's end-of-list check compares against the server
            // count, not this size.
            jsonObject.put("limit", 10);
            jsonObject.put("signatureType", 1);

            // With no map the request has no date range; with a map, absent keys are put as null
            // values.
            if (map != null) {
                jsonObject.put("sDate", map.get("sDate"));
                jsonObject.put("eDate", map.get("eDate"));
            }

            Log.d(TAG, "列表上传信息 " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Signature/getFaceAttendanceSignatureList", jsonObject, new OkHttpUtil.OkCallback() {


            @Override
            public void onFailure(Exception e) {
                // On a network failure the indicator goes off and loadComplete sets page back to
                // the last page that arrived.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                            JSONObject jsonObject = new JSONObject(result);
                            // Only success equal to 1 counts as data; any other value is handled
                            // as an error reply.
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
                                //异常处理
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start, so the indicator shows
                                        // again and the current mPage is requested again.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON is handled like a network failure.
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
    public void setPage(int page) {
        // Only stored; getList reads it, so it must be set before start or getList.
        mPage = page;
    }

    @Override
    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");

        // start differs from getList only by turning on the indicator, which each callback turns
        // off again.
        mView.setLoadingIndicator(true);

        getList();
    }
}
