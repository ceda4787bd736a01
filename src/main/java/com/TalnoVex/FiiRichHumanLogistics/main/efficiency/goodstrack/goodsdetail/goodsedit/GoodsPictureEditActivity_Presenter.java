package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.goodsdetail.goodsedit;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.ApiConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter for the picture edit screen: loads the goods' attachments, deletes the chosen ones and
 * uploads a new one, and hands every result to the view on the main thread.
 */
public class GoodsPictureEditActivity_Presenter implements GoodsPictureEditActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + GoodsPictureEditActivity_Presenter.class.getSimpleName();
    private Context mContext;
    private GoodsPictureEditActivity mView;
    private Handler mainHandler;

    GoodsPictureEditActivity_Presenter(Context context, GoodsPictureEditActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        this.mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        mView.setLoadingIndicator(true);
        getGoodsTrackDetail();
    }

    @Override
    public void getGoodsTrackDetail() {
        Log.d(TAG, "-----------getGoodsTrackDetail()-----------");
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            object.put("goodsCode", mView.getGoodsCode());
            Log.d(TAG, "物品图片上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_GET_GOODS_TRACKDETAIL, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "获取物品图片失败 " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取物品图片成功 " + result);
                                mView.setGoodsTrackDetail(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void deletePicture(final ArrayList<String> attachmentIds) {
        Log.d(TAG, "-----------deletePicture()-----------");
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            object.put("goodsCode", mView.getGoodsCode());
            object.put("attachmentIdArr", new JSONArray(attachmentIds));
            Log.d(TAG, "删除物品图片上传信息 " + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(ApiConstants.HOST + ApiConstants.API_DELETE_GOODS_ATTACHMENT, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "删除物品图片失败 " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "删除物品图片成功 " + result);
                                mView.setAttachmentInfo();
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        deletePicture(attachmentIds);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void uploadAttachment(final File file) {
        Log.d(TAG, "-----------uploadAttachment()-----------");
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        try {
            object.put("goodsCode", mView.getGoodsCode());
            object.put("attachmentContent", "");
            object.put("attachmentType", 1);                  //物品图片附件
            Log.d(TAG, "上传物品图片 " + object.toString());
            OkHttpUtil.getInstance().doPostPicture(ApiConstants.HOST + ApiConstants.API_UPLOAD_GOODS_ATTACHMENT, object,
                    file, file.getPath(), 1, new OkHttpUtil.OkCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.e(TAG, "上传物品图片失败 " + e);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setLoadingIndicator(false);
                                    // 无论成功与失败都删除所选图片的临时文件
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(final String result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setLoadingIndicator(false);
                                    // 无论成功与失败都删除所选图片的临时文件
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    try {
                                        JSONObject object = new JSONObject(result);
                                        if (object.getInt("success") == 1) {
                                            Log.d(TAG, "上传物品图片成功 " + result);
                                            mView.setAttachmentInfo();
                                        } else {
                                            Log.d(TAG, "获取数据失败 " + object.toString());
                                            NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                                @Override
                                                public void refreshData() {
                                                    start();
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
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
}
