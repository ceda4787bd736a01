/*
 * Presenter for the field check-in application detail screen: it loads one application's details
 * and sends approval-status updates, handing each server reply to the activity. Each request
 * builds a JSON body from the object returned by TokenJSONObject.getTokenVersionObject plus its
 * own keys, then posts it through OkHttpUtil. Every callback posts its UI work to the main looper,
 * where the loading indicator is cleared and the reply is either passed to the view, shown as a
 * Toast or routed to NetworkSupplementUtils.HandlingExceptions. A retry from that handler re-runs
 * the same request: start() for the detail load, setApplicationStatus with the same list for an
 * update.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：外勤打卡详情
 */

public class FieldCard_Content_Activity_Presenter implements FieldCard_Content_Activity_Contract.Presenter {

    /**
     * One log tag built from a fixed prefix and the simple class name, so all lines from this
     * presenter can be filtered together.
     */
    private static final String TAG = "[FMP]"+FieldCard_Content_Activity_Presenter.class.getSimpleName();

    private Context mContext;
    private FieldCard_Content_Activity mView;

    /**
     * Bound to the context's main looper so that view and Toast work in the callbacks runs on the
     * main thread, whatever thread OkHttpUtil calls back on.
     */
    private Handler mainHandler;

    /**
     * Request bodies are kept in fields and overwritten by each call to their method, so two
     * requests in flight share the same field.
     */
    private JSONObject objectFieldContent;
    private JSONObject objectFieldStatus;

    /**
     * The context must have a main looper, since the handler is built from it here.
     */
    FieldCard_Content_Activity_Presenter(Context context, FieldCard_Content_Activity view){
        Log.d(TAG,"-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG,"-----------startLoading()-----------");
        // The indicator is shown before the request and is cleared in both onFailure and
        // onResponse.
        mView.setLoadingIndicator(true);
        getFieldCardDetail(mView.getApplicationCode());
    }

    @Override
    public void getFieldCardDetail(String code){
        Log.d(TAG,"-----------getFieldCardDetail()-----------");
        // 上传参数
        try {
            // The body starts from the token object and gains the code, for example code "A1" adds
            // "applicationCode":"A1".
            objectFieldContent = new TokenJSONObject(mContext).getTokenVersionObject();
            objectFieldContent.put("applicationCode",code);
            Log.d(TAG,"外勤打卡详情上传信息 "+objectFieldContent.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 获取数据
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/Application/getWorkFieldApplicationDetail",
                objectFieldContent, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // Only the UI work is posted; the error log below runs on the callback's
                        // own thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新效果
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext,
                                        mView.getString(R.string.all_use_getData_fail)+
                                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG,"获取外勤打卡详情失败"+e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新效果
                                mView.setLoadingIndicator(false);
                                // 成功后数据处理
                                try {
                                    final JSONObject object = new JSONObject(result);
                                    // A missing or non-numeric success key makes getInt throw
                                    // JSONException, which reaches the catch below; any number
                                    // other than 1 takes the else branch.
                                    if (object.getInt("success") == 1){
                                        Log.d(TAG,"获取外勤打卡详情成功 "+result);
                                        // 解析数据 并 设置视图
                                        mView.setFieldCardDetail(object);
                                    }else {
                                        Log.d(TAG,"获取数据失败 " +object.toString());
                                        // For a non-success reply the handler receives the reply,
                                        // a failure message and a Refresh callback, and that
                                        // callback reloads the detail with whatever
                                        // getApplicationCode returns at that time.
                                        NetworkSupplementUtils.HandlingExceptions(object ,mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh(){
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // The indicator was already cleared above, so a parse error
                                    // only adds the Toast.
                                    e.printStackTrace();
                                    Toast.makeText(mContext,
                                            mView.getString(R.string.all_use_getData_fail)+
                                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Expects at least three entries: index 0 an integer flag as text, index 1 the application
     * code, index 2 a comment that may be null. Unlike startLoading, this method does not show the
     * indicator itself, while both callbacks clear it.
     */
    @Override
    public void setApplicationStatus(final ArrayList<String> strings) {
        Log.d(TAG,"-----------setApplicationStatus()-----------");
        // 上传参数
        try {
            objectFieldStatus = new TokenJSONObject(mContext).getTokenVersionObject();
            // Example: ["2", "AC01", null] gives applicationFlag 2, applicationCodeArr ["AC01"]
            // and comment "".
            objectFieldStatus.put("applicationFlag",Integer.valueOf(strings.get(0)));
            // The single code is wrapped in a one-element list because the body sends codes as a
            // JSON array.
            ArrayList<String> list = new ArrayList<>();
            list.add(strings.get(1));
            objectFieldStatus.put("applicationCodeArr",new JSONArray(list));
            // A null comment is sent as an empty string rather than omitted.
            objectFieldStatus.put("comment",strings.get(2) != null? strings.get(2) : "");
            Log.d(TAG,"外勤打卡详情状态上传信息 "+objectFieldStatus.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 获取数据
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/Application/updateApplicationStatus",
                objectFieldStatus, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新效果
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext,
                                        mView.getString(R.string.all_use_getData_fail)+
                                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG,"获取外勤打卡状态更新失败"+e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 刷新效果
                                mView.setLoadingIndicator(false);
                                // 成功后数据处理
                                try {
                                    final JSONObject object = new JSONObject(result);
                                    // Same success rule as the detail load; the whole reply object
                                    // goes to setFieldCardStatus.
                                    if (object.getInt("success") == 1){
                                        Log.d(TAG,"获取外勤打卡状态更新成功 "+result);
                                        // 更新数据 并 设置视图
                                        mView.setFieldCardStatus(object);
                                    }else {
                                        Log.d(TAG,"获取数据失败 " +object.toString());
                                        // The list is captured as final, so the retry resends
                                        // exactly the same flag, code and comment.
                                        NetworkSupplementUtils.HandlingExceptions(object ,mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh(){
                                            @Override
                                            public void refreshData() {
                                                // A refresh after a failed status update resends
                                                // the update.
                                                mView.setLoadingIndicator(true);
                                                setApplicationStatus(strings);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext,
                                            mView.getString(R.string.all_use_getData_fail)+
                                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        // start() only delegates to startLoading(), so the detail retry restarts the whole
        // detail load.
        startLoading();
    }
}
