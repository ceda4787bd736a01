/*
 * Uploads one attachment file and submits one clock record to the server, each as a JSON body
 * built from TokenJSONObject plus request fields and sent through OkHttpUtil. Each server callback
 * is posted onto the main looper, where it turns off the view's loading indicator. A reply with
 * success 1 goes back to the view. Any other reply goes to
 * NetworkSupplementUtils.HandlingExceptions. A network or parse failure shows a toast. The view
 * and context given to the constructor are shared by every callback, and start() only shows the
 * loading indicator without sending anything.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcardlist.content.punch;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCard_Punch_Activity_Presenter implements FieldCard_Punch_Activity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FieldCard_Punch_Activity_Presenter.class.getSimpleName();
    private FieldCard_Punch_Activity mView;
    private Context mContext;
    /**
     * Rebuilt on every setPunch call, so it holds only the body of the latest punch request.
     */
    private JSONObject objectPunch;
    /**
     * Rebuilt on every uploadAttachment call, so it holds only the body of the latest upload.
     */
    private JSONObject objectAttachment;
    /**
     * Every OkHttp callback below posts through this handler, so view, file and Toast calls run on
     * the main looper.
     */
    private Handler mainHandler;

    /**
     * The context must be non-null, because its main looper is read here to build the handler.
     */
    FieldCard_Punch_Activity_Presenter(Context mContext, FieldCard_Punch_Activity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        //绑定 handler 到主线程
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void uploadAttachment(final File file, final String pictureKey) {
        Log.d(TAG, "-----------uploadAttachment()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAttachment.put("file",file);
            objectAttachment.put("applicationType",2);
            objectAttachment.put("attachmentType",2);
            Log.d(TAG, "外勤打卡上传附件 " + objectAttachment.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // doPostPicture can throw JSONException, which is caught below and only printed, and in
        // that case neither callback runs.
        try {
            OkHttpUtil.getInstance().doPostPicture("https://iot.staffapp.example/Staff_management_app/Home/Application/uploadAttachment",objectAttachment,file,pictureKey,1,new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "外勤上传附件失败 " + e);
                    //需要主线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // The local file is removed on failure as well as on success, so any
                            // retry must supply a new file.
                            if (file.exists()){
                                file.delete();
                            }
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });

                }

                @Override
                public void onResponse(final String str) {
                    //需要主线程
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            if (file.exists()){
                                file.delete();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // Only success == 1 passes the whole response object to
                                // setAttachmentInfo. Any other value uses the upload-failure
                                // message in the shared handler.
                                if (jsonObject.getInt("success") == 1) {
                                    Log.d(TAG, "外勤上传附件成功 " + str);
                                    mView.setAttachmentInfo(jsonObject);
                                } else {
                                    Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            // The local file is already deleted, so the upload is
                                            // not resent here; the loading indicator is turned off.
                                            mView.setLoadingIndicator(false);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // Reached when the reply is not JSON or has no integer "success",
                                // and the user sees the upload-failure toast.
                                e.printStackTrace();
                                Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }

                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPunch(final Map<String,String> map) {
        Log.d(TAG, "-----------setApplication()-----------");
        try {
            objectPunch = new TokenJSONObject(mContext).getTokenVersionObject();
            objectPunch.put("applicationCode",map.get("applicationCode"));              // 申请code
            // The location comes from stored preferences, not from the map, so it reflects the
            // last saved area at send time.
            objectPunch.put("locationName",PreferencesUtil.getAreaName(mContext));      // 当前位置地址
            objectPunch.put("clockTime",map.get("clockTime"));                          // 外勤时间
            objectPunch.put("attachmentIdArr",new JSONArray(map.get("attachmentIdArr")));           // 附件id 多个id数组Json格式
            // A missing or null workFieldClockId leaves the field out of the body entirely, rather
            // than sending it empty.
            if (map.get("workFieldClockId") != null){
                objectPunch.put("workFieldClockId",map.get("workFieldClockId"));        // 已存外勤打卡id
            }
            Log.d(TAG, "外勤打卡页面上传信息 " + objectPunch.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent even if building the body threw, using whatever fields were put before the
        // exception. This method does not turn the loading indicator on, so callers such as the
        // retry below do that first.
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Application/createWorkFieldClock",objectPunch,new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {

                Log.e(TAG, "外勤打卡失败 " + e);

                //需要主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs for network failures only, and it clears the indicator before
                        // telling the user to try again.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });

            }

            @Override
            public void onResponse(final String str) {
                //需要主线程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(str);

                            // success == 1 moves the view to its punch-success state. Any other
                            // code goes to the shared error handling, whose refresh resubmits the
                            // punch.
                            if (jsonObject.getInt("success") == 1) {

                                Log.d(TAG, "外勤打卡成功 " + str);
                                mView.setPunchSuccess();

                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,mContext,mContext.getString(R.string.all_use_postData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // start() here only turns the loading indicator back on.
                                        // setPunch then rebuilds objectPunch from the same map,
                                        // which re-reads the stored location name.
                                        start();
                                        setPunch(map);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not JSON or lacks an integer "success" shows the
                            // data-failure toast with the try-again text.
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }
        });


    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }
}
