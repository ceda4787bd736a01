/*
 * Sends the face-attendance screen's server requests and hands each parsed reply back to the
 * activity: the camera list, a face photo upload, cancelling face authorization, updating
 * signature status, one application's detail, and creating an application. Each of the six request
 * methods turns on the loading indicator, builds a fresh token and version JSON body into the
 * shared objectDefault field, adds its own keys, and posts through OkHttpUtil. Every callback does
 * its view work in a Runnable posted to handler, so that work runs on the main looper. A reply
 * whose "success" is 1 goes to the matching activity method; any other value goes to
 * NetworkSupplementUtils.HandlingExceptions. Transport failures and bodies that cannot be parsed
 * clear the indicator and show a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter half of FaceAttendanceActivity_Contract; replies go straight to methods on the
 * concrete FaceAttendanceActivity passed to the constructor.
 */
public class FaceAttendanceActivity_Presenter implements FaceAttendanceActivity_Contract.Presenter{

    /**
     * Prefix for every Log call in this class, so its output can be filtered in logcat.
     */
    private static final String TAG = "[FMP]"+FaceAttendanceActivity_Presenter.class.getSimpleName();

    /**
     * Used to build each token body, to show toasts and to look up the fallback messages given to
     * HandlingExceptions.
     */
    private Context context;
    /**
     * Bound to the main looper, so Runnables posted from network callbacks run there, whatever
     * thread OkHttpUtil calls back on.
     */
    private Handler handler;

    private FaceAttendanceActivity faceAttendanceActivity;

    /**
     * Package-private, so only code in this package can create the presenter; the handler has to
     * exist before any request method runs.
     */
    FaceAttendanceActivity_Presenter(Context context, FaceAttendanceActivity faceAttendanceActivity){
        this.context = context;
        this.faceAttendanceActivity = faceAttendanceActivity;
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * Overwritten by every request method; the callbacks never read it, so it only holds the most
     * recently built body.
     */
    private JSONObject objectDefault;

    @Override
    public void start() {
        faceAttendanceActivity.setLoadingIndicator(true);
        Log.d(TAG, "-------getFaceCameraList()----------");
        // Each call starts from a new token and version object, so keys from an earlier request
        // never leak into this one.
        objectDefault = new TokenJSONObject(context).getTokenVersionObject();
        try {
            // cameraType is always sent as the fixed value 1; if put throws, the trace is printed
            // and the request still goes out without that key.
            objectDefault.put("cameraType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        // The request is asynchronous: start() returns at once, and the indicator stays on until
        // one of the two callbacks clears it.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Face/getFaceCameraList", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Toasts and view updates must happen on the main thread, so they are posted to
                // handler; the log line below runs directly on the callback's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        // The message joins two string resources, the get-data failure text
                        // followed by the try-again text.
                        Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_getData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is cleared before parsing, so it goes away even when the
                        // body is not valid JSON. If "success" is missing or the body cannot be
                        // parsed, getInt or the constructor throws, the exception is printed,
                        // and the user sees a toast asking to try again.
                        faceAttendanceActivity.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of exactly 1 counts; for example, 0 or 2 both
                            // go to the else branch.
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取数据成功 "+result);
                                // Passes the whole parsed reply, not just a list field, so the
                                // activity pulls out what it needs.
                                faceAttendanceActivity.setFaceCameraList(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                // Receives the reply, the context, a fallback message and a
                                // Refresh; the refreshData below is what runs if that helper asks
                                // for a retry.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry calls start() again, which rebuilds the
                                        // request body and turns the loading indicator back on.
                                        // The upload and the detail request pass an empty
                                        // refreshData, so a server-side error just ends there;
                                        // the others send their request again.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached when the body is not JSON or has no integer "success"; the
                            // indicator was already cleared above.
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_getData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void uploadFacePic(final File file, String staffID) {
        Log.d(TAG, "-----------uploadFacePic()-----------");
        // Turned on before the body is built, so even if building the body throws, both callbacks
        // still clear the indicator.
        faceAttendanceActivity.setLoadingIndicator(true);
        try {
            objectDefault = new TokenJSONObject(context).getTokenVersionObject();
            // The File object is put into the JSON body as well as being passed to doPostPicture
            // below.
            objectDefault.put("file", file);
            objectDefault.put("staffId", staffID);
            Log.d(TAG, "上传附件 "+objectDefault.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // doPostPicture declares JSONException, so the whole call sits in its own try; if it
        // throws, no callback runs and the indicator is left on.
        try {
            // The trailing 1 is passed through to OkHttpUtil unchanged.
            OkHttpUtil.getInstance().doPostPicture("https://server.example/Staff_management_app/Home/Operator/uploadFacePic", objectDefault, file, file.getPath(), 1, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            faceAttendanceActivity.setLoadingIndicator(false);
                            // The photo file is deleted on failure and again before the reply is
                            // parsed, so once either callback has run it is gone whatever the
                            // outcome, and a retry needs a new capture.
                            if (file.exists()){
                                file.delete();
                            }
                            // Uses the file-upload failure text rather than the get-data text that
                            // the read requests use.
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postFile_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    // Logs the exception itself rather than getMessage, so its type appears too.
                    Log.e(TAG, "上传附件失败 "+e);
                }

                @Override
                public void onResponse(final String result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            faceAttendanceActivity.setLoadingIndicator(false);
                            if (file.exists()){
                                file.delete();
                            }
                            try {
                                final JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("success") == 1){
                                    Log.d(TAG, "上传附件成功 "+result);
                                    // Runs only after the local file has already been deleted
                                    // above.
                                    faceAttendanceActivity.setFacePicSuccess(jsonObject);
                                }else {
                                    Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                    // Same fallback text as the transport failure path, so the
                                    // user sees one kind of message for every failed upload.
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postFile_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
    public void cacleFaceAuth(final ArrayList<String> cameraCodeList) {
        faceAttendanceActivity.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(context).getTokenVersionObject();
            // The codes go out as a JSON array under "opCameraCodeArr"; an empty list is sent as
            // [].
            objectDefault.put("opCameraCodeArr", new JSONArray(cameraCodeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        // Server call that cancels face authorization for the given cameras; a success reply goes
        // to cacleFaceAuthSuccess.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Face/cancelFaceAuth", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        // Write requests use the post-data failure text; the two reads use the
                        // get-data text.
                        Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取数据成功 "+result);
                                faceAttendanceActivity.cacleFaceAuthSuccess(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry rebuilds the body from the same list, so any
                                        // change the caller made to that list in the meantime is
                                        // included.
                                        cacleFaceAuth(cameraCodeList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void updateFaceSignatureStatus(final int signatureFlag, final ArrayList<String> detailCodeList, final String signatureRemark) {
        faceAttendanceActivity.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(context).getTokenVersionObject();
            // signatureFlag is sent as given; this method does not check its value.
            objectDefault.put("signatureFlag", signatureFlag);
            // The detail codes are sent under "applicationCodeArr", not under a key that follows
            // the parameter name.
            objectDefault.put("applicationCodeArr", new JSONArray(detailCodeList));
            // In org.json, putting a null value removes the key, so a null remark means no
            // "comment" field is sent.
            objectDefault.put("comment", signatureRemark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        // Same flow as the other write requests: success goes to updateFaceSignatureStatusSucess,
        // and any other value offers a retry with the same arguments.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Signature/updateFaceSignatureStatus", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取数据成功 "+result);
                                faceAttendanceActivity.updateFaceSignatureStatusSucess(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // A retry sends a brand-new request with the same flag,
                                        // codes and remark.
                                        updateFaceSignatureStatus(signatureFlag, detailCodeList, signatureRemark);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getApplicationDetail(String applicationCode) {
        faceAttendanceActivity.setLoadingIndicator(true);
        Log.d(TAG, "-------getApplicationDetail()----------");
        try {
            objectDefault = new TokenJSONObject(context).getTokenVersionObject();
            // Only one code is sent, as a plain string under "applicationCode".
            objectDefault.put("applicationCode", applicationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        // Read request for one application's detail; failures use the get-data text, as start()
        // does.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Face/getFaceAttendanceApplicationDetail", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_getData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取数据成功 "+result);
                                // The full reply object goes to the activity, which decides how to
                                // show the detail.
                                faceAttendanceActivity.setApplicationDetail(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_getData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void createApplication(final String staffId, final ArrayList<String> cameraCodeList) {
        faceAttendanceActivity.setLoadingIndicator(true);
        Log.d(TAG, "-------createApplication()----------");
        try {
            objectDefault = new TokenJSONObject(context).getTokenVersionObject();
            objectDefault.put("staffId", staffId);
            // The camera list is sent under "cameraIdArr", while cacleFaceAuth sends its list
            // under "opCameraCodeArr".
            objectDefault.put("cameraIdArr", new JSONArray(cameraCodeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "页面上传信息 "+objectDefault.toString());
        // Creates a new face-attendance application for the staff member and cameras; success goes
        // to createApplicationSuccess.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Face/createFaceAttendanceApplication", objectDefault, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 "+e.getMessage());
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        faceAttendanceActivity.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG, "获取数据成功 "+result);
                                // The indicator is already off by this point, so the activity can
                                // start its next request right away.
                                faceAttendanceActivity.createApplicationSuccess(jsonObject);
                            }else {
                                Log.d(TAG, "获取数据失败 "+jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Calling again sends a second create request with the
                                        // same staff ID and camera list.
                                        createApplication(staffId, cameraCodeList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The post-data failure text plus the try-again text is shown when the
                            // reply cannot be parsed.
                            Toast.makeText(context, faceAttendanceActivity.getString(R.string.all_use_postData_fail)+faceAttendanceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

}
