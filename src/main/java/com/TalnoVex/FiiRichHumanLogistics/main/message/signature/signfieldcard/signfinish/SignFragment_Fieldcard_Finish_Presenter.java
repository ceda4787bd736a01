/*
 * Fetches one page of finished field-work signatures for SignFragment_Fieldcard_Finish. The
 * fragment sets the page number and an optional date filter through setPage and setMap. It then
 * calls start, which also shows the loading indicator, or calls getList directly for load-more.
 * Each outcome is posted to the main looper and turns the indicator off. It then either passes the
 * parsed response to setList or calls loadComplete, so the fragment can roll back a page that
 * never arrived.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.signature.signfieldcard.signfinish;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignFragment_Fieldcard_Finish_Presenter implements SignFragment_Finish_Contract.Presenter {
    private final static String TAG = "[FMP]" + SignFragment_Fieldcard_Finish_Presenter.class.getSimpleName();
    private Context mContext;
    private SignFragment_Fieldcard_Finish mView;
    private Handler mainHandler;
    private JSONObject objectFieldcard;
    /**
     * Page to request. It keeps the value setPage last gave, so a retry through start repeats the
     * same page.
     */
    private int mPage;
    /**
     * Date filter. When it is null, no sDate or eDate is sent.
     */
    private Map<String, String> map;

    SignFragment_Fieldcard_Finish_Presenter(Context context, SignFragment_Fieldcard_Finish signFragment_Fieldcard_Finish) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = signFragment_Fieldcard_Finish;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start is the entry point for a refresh and for the retry after HandlingExceptions.
        // Load-more calls getList directly, without the indicator.
        mView.setLoadingIndicator(true);
        getList();
    }

    /**
     * 从服务器端抓取外勤列表数据
     */
    @Override
    public void getList() {
        Log.d(TAG, "-----------getFieldCardlist()-----------");
        // 封装参数
        try {
            objectFieldcard = new TokenJSONObject(mContext).getTokenVersionObject();
            objectFieldcard.put("page", mPage);
            // Ten rows per page. The fragment's end-of-list test compares the gathered rows with
            // the server count, so it does not depend on this value.
            objectFieldcard.put("limit", 10);
            // Type 1 is also the signatureType the fragment passes to the detail screen.
            objectFieldcard.put("signatureType", 1);
            if (map != null) {
                // If the map lacks either key, map.get returns null, and org.json's put with a
                // null value leaves that key out of the body.
                objectFieldcard.put("sDate", map.get("sDate"));
                objectFieldcard.put("eDate", map.get("eDate"));
            }
            Log.d(TAG, "外勤签核完成列表上传信息 " + objectFieldcard.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://hr-service.example/Staff_management_app/Home/Signature/getWorkFieldSignatureList", objectFieldcard, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // On failure, loadComplete undoes a pending load-more page step before the toast
                // appears.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);
                        // 加载完毕
                        mView.loadComplete();
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail)
                                + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取外勤签核完成列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭lodingIndicator
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取外勤签核完成列表成功 " + result);
                                mView.setList(object);
                            } else {
                                Log.d(TAG, "获取外勤签核完成列表成功 " + object.toString());
                                // After a token refresh the same page is sent again, so the page is not
                                // stepped back then.
                                if (object.optInt("code") != NetworkSupplementUtils.CODE_TOKEN_EXPIRED) {
                                    mView.loadComplete();
                                }
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry goes through start with the same page and
                                        // filter, so the indicator is shown again.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Text that does not parse is treated like a failed request, which
                            // rolls back any pending page step.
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
        mPage = page;
    }

    @Override
    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
