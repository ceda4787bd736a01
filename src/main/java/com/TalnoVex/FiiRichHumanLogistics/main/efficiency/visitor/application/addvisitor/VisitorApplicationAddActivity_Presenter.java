/*
 * Uploads a visitor photo for the add-visitor screen and reports the result back to its activity.
 * setStaffPic turns on the activity's loading indicator, builds a token-bearing JSON body that
 * includes the file, and posts it with the file through OkHttpUtil. Each callback hands its work
 * to the main thread through mainHandler. There the indicator is switched off and the local file
 * is deleted before the reply is handled. A reply whose success field is 1 goes to the view's
 * setStaffPicSuccess, and any other reply goes to NetworkSupplementUtils.HandlingExceptions.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.addvisitor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**工时管理 - 访客管理 - 访客Presenter实现类*/
public class VisitorApplicationAddActivity_Presenter implements VisitorApplicationAddActivity_Contract.Presenter {
    // -- LOG TAG
    private static final String TAG = "[FMP]" + VisitorApplicationAddActivity_Presenter.class.getSimpleName();
    // -- Field
    //上下文
    private Context mContext;
    //View
    private VisitorApplicationAddActivity mView;
    // Thread Handler
    private android.os.Handler mainHandler;
    // 上传图片的上送后台数据
    private JSONObject objectAttachment;

    /**
     * The handler is bound to the context's main looper, so the network callbacks can update the
     * activity's views on the UI thread.
     */
    VisitorApplicationAddActivity_Presenter(Context context, VisitorApplicationAddActivity visitorApplicationAddActivity) {
/* -- NOTE
    构造方法
 */
        mContext = context;
        mView = visitorApplicationAddActivity;
        mainHandler = new android.os.Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
    }

    /**
     * The file is deleted on either outcome if it still exists, so the caller must not reuse it
     * once the upload has finished.
     */
    @Override
    public void setStaffPic(File file) {
        Log.d(TAG, "-----------setStaffPic()-----------");
        //Loading...
        mView.setLoadingIndicator(true);
        // -------------------------- 上传图片 --------------------------------------------------------------------
        try {
            // 上传图片
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            // The body keeps the fields from TokenJSONObject and adds the file under the key
            // "file". If building it throws, the exception is only printed and the upload below
            // still runs.
            objectAttachment.put("file",file);
            Log.d(TAG, "上传物品附件 " + objectAttachment.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The file is passed both as an object and by its path alongside the JSON body. Every
            // view change in the callbacks is posted to mainHandler rather than made directly.
            OkHttpUtil.getInstance().doPostPicture("https://iot.example/Staff_management_app/Home/Visitor/uploadAppVisitorPic", objectAttachment,file, file.getPath(),1, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(Exception e) {
    /* -- NOTE
                请求数据失败
             */
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //Loading...
                            mView.setLoadingIndicator(false);
                            if(file.exists())
                            {
                                file.delete();
                            }
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "上传物品附件失败 " + e);
                }
                @Override
                public void onResponse(final String response) {
    /* -- NOTE
                返回数据
             */
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            if(file.exists())
                            {
                                // Deleting happens before the reply is parsed, so the file is gone
                                // whether the server accepts it, rejects it or sends text that
                                // cannot be parsed.
                                file.delete();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt throws JSONException if success is missing or not
                                // numeric, which lands in the catch below.
                                if (jsonObject.getInt("success") == 1) {
                                    Log.d(TAG, "上传物品附件成功 " + response);
                                    mView.setStaffPicSuccess(jsonObject);
                                } else {
                                    Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                    // A reply that is not a success is passed to the shared
                                    // handler with the upload-failed message, and its refresh
                                    // callback calls this presenter's start().
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            start();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A malformed response is logged and reported as a failed upload;
                                // the indicator is already off.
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
