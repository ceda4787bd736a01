/*
 * Runs the two network calls behind the goods-binding screen: a multipart upload of one photo, and
 * a JSON post that pairs a goods code with an E-Tag code. Each request body starts from the token
 * and version object built by TokenJSONObject. Each response is passed to the view through
 * mainHandler, which runs on the context's main looper, so views can be updated and toasts shown.
 * A reply with success equal to 1 goes to setAttachmentInfo or createSuccess. Any other value goes
 * to NetworkSupplementUtils.HandlingExceptions, and an unparsable reply ends in a failure toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack.addgoods;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsBindActivity_Presenter implements AddGoodsBindActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + AddGoodsBindActivity_Presenter.class.getSimpleName();

    private AddGoodsBindActivity mView;
    private Context mContext;
    /**
     * Every OkHttp callback posts through this handler before touching mView or showing a toast.
     */
    private Handler mainHandler;

    private JSONObject objectAttachment;                                      //物品资产附件Post的数据
    private JSONObject objectGoodsInfo;                                       //绑定物品标签上传的信息

    /**
     * When built from the activity's onCreate, the context and the activity are the same object;
     * the context supplies the main looper, the strings and the toast target.
     */
    AddGoodsBindActivity_Presenter(Context context, AddGoodsBindActivity activity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = activity;
        mainHandler = new Handler(mContext.getMainLooper());                //在主线程中处理消息循环
    }

    @Override
    public void start() {
    }

    @Override                                       //上传物品图片附件(物品图片)
    public void uploadAttachment(final File file) {
        Log.d(TAG, "-----------uploadAttachment()-----------");
        mView.setLoadingIndicator(true);                                              //显示正在加载提示

        try {
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            // The file goes into the JSON object and is also passed to doPostPicture on its own,
            // together with its path.
            objectAttachment.put("file", file);
            objectAttachment.put("attachmentContent", "");
            objectAttachment.put("attachmentType", 1);                  //用于区分物品图片附件
            Log.d(TAG, "上传物品附件 " + objectAttachment.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
        // doPostPicture itself declares JSONException, which is caught by the outer try.
        OkHttpUtil.getInstance().doPostPicture("https://server.example/Staff_management_app/Home/GoodsTrack/uploadGoodsAttachment", objectAttachment, file, file.getPath(), 1, new OkHttpUtil.OkCallback() {

            @Override
            public void onFailure(final Exception e) {                                //初化上传资产失败的回调
                // Posted to the main thread because the view and Toast calls inside must run
                // there; the log line after it runs on the callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);                             //不显示正在加载提示

                        if (file.exists()) {
                            file.delete();                                            //无论成功与失败都应当删除附件
                        }
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "上传物品附件失败 " + e);
            }

            @Override                                                                   //初始化上传资产成功的回调
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);                           //不显示正在加载提示

                        if (file.exists() ) {
                            file.delete();                                              //无论成功与失败都应当删除附件
                        }

                        try {
                            JSONObject object = new JSONObject(result);
                            // Only a success value of 1 counts as accepted. Other values go to
                            // HandlingExceptions with the upload-failure message. A body without a
                            // success field throws and ends in the catch below, which shows a toast.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "上传物品附件成功 " + result);
                                mView.setAttachmentInfo(object);                                 //附件图片URL
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();                                    //重新加载数据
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

    @Override
    public void bindGoodsEtag(final Map<String, String> goodsInfo) {                                            //物品标签绑定
        Log.d(TAG, "-----------bindGoodsEtag()-----------");

        try {
            objectGoodsInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectGoodsInfo.put("goodsCode", goodsInfo.get("goodsCode"));
            objectGoodsInfo.put("eTagCode", goodsInfo.get("eTagCode"));
            // attachmentIdArr arrives in the list's toString form, for example "[12, 15]" or "[]",
            // and is turned back into a JSONArray here.
            objectGoodsInfo.put("attachmentIdArr", new JSONArray(goodsInfo.get("attachmentIdArr")));
            Log.d(TAG, "绑定物品标签上传信息 " + objectGoodsInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The post carries the token and version fields together with goodsCode, eTagCode and
        // attachmentIdArr.
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/GoodsTrack/bindGoodsEtag", objectGoodsInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(final Exception e) {                                              //物品标签绑定失败的回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);                                               //不显示正在加载提示
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "绑定物品标签失败 " + e);
            }

            @Override                                                                              //物品标签绑定成功的回调
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);                                               //不显示正在加载提示

                        try {
                            JSONObject object = new JSONObject(result);
                            // Only success equal to 1 closes the screen through createSuccess.
                            // Other values go to HandlingExceptions, and a reply without a success
                            // field lands in the catch below.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "绑定物品标签成功 " + result);
                                mView.createSuccess();                                                               //物品绑定标签成功！
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry reuses the same map, so it resends the codes
                                        // and ids captured at the original submit.
                                        bindGoodsEtag(goodsInfo);                                       //重新绑定物品标签
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
