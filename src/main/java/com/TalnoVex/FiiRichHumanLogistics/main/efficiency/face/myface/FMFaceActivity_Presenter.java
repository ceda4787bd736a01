package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.myface;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the my-face screen: loads the staff's face record and uploads a new face photo,
 * handing each reply to the activity on the main thread.
 */
public class FMFaceActivity_Presenter implements FMFaceActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + FMFaceActivity_Presenter.class.getSimpleName();

    private Context context;
    private Handler handler;
    private FMFaceActivity fmFaceActivity;

    FMFaceActivity_Presenter(Context context, FMFaceActivity fmFaceActivity) {
        this.context = context;
        this.fmFaceActivity = fmFaceActivity;
        handler = new Handler(this.context.getMainLooper());
    }

    @Override
    public void start() {
        getFaceInfo();
    }

    @Override
    public void getFaceInfo() {
        Log.d(TAG, "-----------getFaceInfo()-----------");
        fmFaceActivity.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(context).getTokenVersionObject();
        Log.d(TAG, "页面上传信息 " + object.toString());
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_FACE_INFO, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fmFaceActivity.setLoadingIndicator(false);
                        Toast.makeText(context, fmFaceActivity.getString(R.string.all_use_getData_fail) + fmFaceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取数据失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fmFaceActivity.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取数据成功 " + result);
                                fmFaceActivity.setFaceInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getFaceInfo();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, fmFaceActivity.getString(R.string.all_use_getData_fail) + fmFaceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void uploadFacePic(final File file) {
        Log.d(TAG, "-----------uploadFacePic()-----------");
        fmFaceActivity.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(context).getTokenVersionObject();
        try {
            object.put("file", file);
            object.put("staffId", PreferencesUtil.getStaffId(context));
            Log.d(TAG, "上传附件 " + object.toString());
            OkHttpUtil.getInstance().doPostPicture(ApiConstants.HOST + ApiConstants.API_UPLOAD_FACE_PIC, object, file, file.getPath(), 1, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fmFaceActivity.setLoadingIndicator(false);
                            if (file.exists()) {
                                file.delete();
                            }
                            Toast.makeText(context, fmFaceActivity.getString(R.string.all_use_postFile_fail) + fmFaceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "上传附件失败 " + e);
                }

                @Override
                public void onResponse(final String result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fmFaceActivity.setLoadingIndicator(false);
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("success") == 1) {
                                    Log.d(TAG, "上传附件成功 " + result);
                                    fmFaceActivity.setFacePicSuccess(jsonObject);
                                } else {
                                    Log.d(TAG, "上传附件失败 " + jsonObject.toString());
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, context, context.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, fmFaceActivity.getString(R.string.all_use_postFile_fail) + fmFaceActivity.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
