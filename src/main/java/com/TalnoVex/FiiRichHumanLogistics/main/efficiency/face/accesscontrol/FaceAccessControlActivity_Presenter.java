/*
 * Drives the face access control screen. Each public method shows the loading indicator, builds a
 * JSON body from the current token object plus its own fields, and posts it to one server endpoint
 * through the shared OkHttpUtil instance. Replies are handed to mainHandler, so view calls and
 * toasts run on the main thread. A reply whose "success" is 1 goes to the matching view callback.
 * Any other value goes to NetworkSupplementUtils.HandlingExceptions with a Refresh that either
 * sends the same request again or does nothing. The only state shared across calls is
 * objectDefault, which each request replaces before sending.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.accesscontrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The presenter holds the concrete activity rather than the contract's view type, because it also
 * calls getString on it to build toast text.
 */
public class FaceAccessControlActivity_Presenter implements FaceAccessControlActivity_Contract.Presenter {
    private static final String TAG="[FMP]"+FaceAccessControlActivity_Presenter.class.getSimpleName();
    /**
     * Request body of the most recent call. It is replaced at the start of every request and is
     * only read while that request is being built and sent, so a late reply never depends on it.
     */
    private JSONObject objectDefault;
    private Context mContext;
    private FaceAccessControlActivity mView;
    /**
     * Bound to the context's main looper in the constructor. Every network callback posts through
     * it before touching mView or showing a Toast.
     */
    private Handler mainHandler;
    FaceAccessControlActivity_Presenter(Context context, FaceAccessControlActivity view){
        mContext = context;
        mView = view;
        // Creating the Handler here means the context must be usable when the presenter is
        // constructed.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Loads the list of face cameras. A fresh token object is taken on every run, so a retry
     * through refreshData picks up the current token.
     */
    @Override
    public void start() {
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getFaceCameraList()----------");
        objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            // A failed put is only printed, and the request is still sent with whatever the body
            // already holds.
            objectDefault.put("cameraType", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        //链接网络
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/getFaceCameraList", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                //在主执行绪里面执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }
            @Override
            public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is cleared before parsing, so it is hidden even when the
                        // reply is not valid JSON or lacks a numeric "success" field. In that case
                        // the view gets no callback and a toast asks the user to try again.
                        mView.setLoadingIndicator(false);
                        JSONObject jb;
                        try {
                            jb = new JSONObject(result);
                            // getInt throws JSONException when "success" is missing or cannot be
                            // read as an int. Any value other than 1, for example 0, is treated as
                            // a server-side failure rather than a parse failure.
                            if(jb.getInt("success")==1){
                                Log.d(TAG, "获取数据成功 "+result);
                                mView.setFaceCameraList(jb);
                            }else{
                                Log.d(TAG, "获取数据失败 "+jb.toString());
                                // The server reply, the context and a failure message are passed
                                // on. What is shown and whether refreshData is called is decided
                                // inside NetworkSupplementUtils.
                                NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The camera list's retry re-runs
                                        // start(), which shows the loading indicator again and
                                        // rebuilds the request body with the current token. The
                                        // upload and detail requests pass an empty refresh, so
                                        // nothing is retried there; the others send theirs again.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached only for malformed replies. The loading indicator was
                            // already cleared above.
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads a face photo for one staff member. The file is deleted once any reply or failure
     * arrives, so callers must not expect it to exist afterwards.
     */
    @Override
    public void uploadFacePic(final File file, String staffId) {
        Log.d(TAG, "-----------uploadFacePic()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            // The File object itself is placed in the JSON body, and the same file is also passed
            // separately to doPostPicture below.
            objectDefault.put("file", file);
            objectDefault.put("staffId", staffId);
            Log.d(TAG, "上传附件 "+objectDefault.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //上传图片
        try {
            // doPostPicture can throw JSONException. That exception is caught by the outer try, in
            // which case only a stack trace is printed and the loading indicator set above is
            // never cleared.
            OkHttpUtil.getInstance().doPostPicture("https://iot.example/Staff_management_app/Home/Operator/uploadFacePic", objectDefault, file, file.getPath(), 1, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(final Exception e) {
                    //在主执行绪里面执行
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // The file is deleted in the failure path as well. A repeat upload
                            // therefore needs the caller to supply a new file.
                            if (file.exists()){
                                file.delete();
                            }
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "上传附件失败 "+e);
                }
                @Override
                public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // Deletion happens before the reply is parsed, so the file is gone
                            // whether the upload succeeded, was rejected or returned unreadable
                            // text.
                            if (file.exists()){
                                file.delete();
                            }
                            JSONObject jb;
                            try {
                                jb = new JSONObject(result);
                                if(jb.getInt("success")==1){
                                    Log.d(TAG, "上传附件成功 "+result);
                                    mView.setFacePicSuccess(jb);
                                }else{
                                    Log.d(TAG, "获取数据失败 "+jb.toString());
                                    // The Refresh is empty here, which matches the file already
                                    // having been deleted: there is nothing left to send again.
                                    NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_postFile_fail),new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates an access control application for one staff member, covering the selected cameras.
     * stringMap must hold the keys "staffId", "applicationStime" and "applicationEtime". A missing
     * key yields null from get, and org.json's put with a null value leaves that field out of the
     * body instead of failing.
     */
    @Override
    public void createApplication(final Map<String,String> stringMap,final ArrayList<String> selectid) {
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------createApplication()----------");
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDefault.put("staffId",stringMap.get("staffId"));
            objectDefault.put("applicationStime",stringMap.get("applicationStime"));
            objectDefault.put("applicationEtime",stringMap.get("applicationEtime"));
            // The selected camera ids are copied into a JSON array. For example, ["3","7"] is sent
            // as cameraIdArr ["3","7"], in the list's order.
            objectDefault.put("cameraIdArr",new JSONArray(selectid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        //链接网络
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/createFaceAccessControlApplication", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                //在主执行绪里面执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "上传数据失败 "+e.getMessage());
            }
            @Override
            public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jb;
                        try {
                            jb = new JSONObject(result);
                            if(jb.getInt("success")==1){
                                Log.d(TAG, "获取数据成功 "+result);
                                mView.createApplicationSuccess(jb);
                            }else{
                                Log.d(TAG, "获取数据失败 "+jb.toString());
                                NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_postData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The final parameters are captured by this closure, so a
                                        // retry sends the same staff, times and cameras with a
                                        // freshly read token.
                                        createApplication(stringMap,selectid);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches one application by its code. On a rejected reply the empty Refresh means no
     * automatic retry, so the caller has to call this again.
     */
    @Override
    public void getApplicationDetail(String applicationCode) {
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDefault.put("applicationCode",applicationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        //链接网络
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/getFaceAccessControlApplicationDetail", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                //在主执行绪里面执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }
            @Override
            public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jb;
                        try {
                            jb = new JSONObject(result);
                            if(jb.getInt("success")==1){
                                Log.d(TAG, "获取数据成功 "+result);
                                mView.setApplicationDetail(jb);
                            }else{
                                Log.d(TAG, "获取数据失败 "+jb.toString());
                                // With the empty refresh, HandlingExceptions can only report the
                                // failure. The view receives no detail callback.
                                NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_getData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends one signature decision for several applications at once: signatureFlag and comment
     * apply to every code in applicationCodeArr.
     */
    @Override
    public void updateFaceSignatureStatus(final int signatureFlag,final ArrayList<String> applicationCodeArr,final String comment) {
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            objectDefault.put("signatureFlag",signatureFlag);
            // Codes are sent in list order. An empty list sends an empty array, and the request is
            // still made.
            objectDefault.put("applicationCodeArr",new JSONArray(applicationCodeArr));
            objectDefault.put("comment",comment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        //链接网络
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                //在主执行绪里面执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }
            @Override
            public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jb;
                        try {
                            jb = new JSONObject(result);
                            if(jb.getInt("success")==1){
                                Log.d(TAG, "获取数据成功 "+result);
                                mView.updateFaceSignatureStatusSucess(jb);
                            }else{
                                Log.d(TAG, "获取数据失败 "+jb.toString());
                                NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_postData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Resends the identical flag, codes and comment. A
                                        // rejection that keeps recurring repeats only when
                                        // HandlingExceptions calls refreshData again.
                                        updateFaceSignatureStatus(signatureFlag,applicationCodeArr,comment);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Cancels face authorisation for the given camera codes, sent to the server as
     * opCameraCodeArr.
     */
    @Override
    public void cancleFaceAuth(final ArrayList<String> selectid) {
        mView.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(mContext).getTokenVersionObject();
            // The body carries only the token fields and this array, with no staff id. Which
            // records are cancelled depends only on the codes given.
            objectDefault.put("opCameraCodeArr",new JSONArray(selectid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        //链接网络
        OkHttpUtil.getInstance().doPost("https://iot.example/Staff_management_app/Home/Face/cancelFaceAuth", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {
                //在主执行绪里面执行
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }
            @Override
            public void onResponse(final String result) {                //新开绪子用来获取数据 catch到UI使用主执行绪异步拉回结果
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jb;
                        try {
                            jb = new JSONObject(result);
                            if(jb.getInt("success")==1){
                                Log.d(TAG, "获取数据成功 "+result);
                                mView.cancleFaceAuthSuccess(jb);
                            }else{
                                Log.d(TAG, "获取数据失败 "+jb.toString());
                                NetworkSupplementUtils.HandlingExceptions(jb, mContext, mContext.getString(R.string.all_use_postData_fail),new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry reuses the same captured list, so changes the
                                        // caller makes to it after this call are included in the
                                        // resend.
                                        cancleFaceAuth(selectid);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
