/*
 * Fetches the user's badge position for the location screen and passes a successful reply to the
 * view. start() calls startLoading(), which calls getBgLocationInfo(). That method turns the
 * view's loading indicator on and posts a token-bearing JSON body. Both callbacks post their work
 * to a Handler on the main looper, so all view and toast calls run on the UI thread. The presenter
 * holds the concrete activity, not only the View interface, because it also uses its string lookup
 * and loading indicator.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.location;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkLocationActivity_Presenter implements AddWorkLocationActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + AddWorkLocationActivity_Presenter.class.getSimpleName();

    private Handler mainHandler;
    private AddWorkLocationActivity mView;
    private Context mContext;

    /**
     * The activity passes itself as both arguments; the Handler takes the context's main looper.
     */
    AddWorkLocationActivity_Presenter(Context context, AddWorkLocationActivity view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is switched on here and again in getBgLocationInfo, and both calls lead to
        // the same state. Each reply path switches it off.
        mView.setLoadingIndicator(true);
        getBgLocationInfo();
    }

    @Override
    public void getBgLocationInfo() {
        Log.d(TAG, "-----------getBgLocationInfo()-----------");
        mView.setLoadingIndicator(true);
        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        // The request body is the token and version object from TokenJSONObject, logged in full
        // before sending.
        JSONObject jsonObj = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "发表工作动态页获取厂牌位置 " + jsonObj.toString());
        OkHttpUtil.getInstance().doPost("https://iot.staffapp.example/Staff_management_app/Home/Home/getBgLocationInfo",
                jsonObj, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        // The failure is logged at once on the calling thread, while the indicator
                        // and toast wait for the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.setLoadingIndicator(false);
                                Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                        + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.e(TAG, "发表工作动态页获取厂牌位置失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Switched off before parsing, so it is off whether the reply
                                // succeeds, fails or cannot be parsed.
                                mView.setLoadingIndicator(false);
                                try {
                                    final JSONObject resultJsonObject = new JSONObject(result);
                                    // Only success == 1 counts as data. Any other value goes to
                                    // the shared error handler, whose refresh repeats the whole
                                    // request through start(). A reply without "success", or one
                                    // that is not JSON, throws and shows the fetch-failed toast, and the
                                    // indicator has already been switched off.
                                    if (resultJsonObject.getInt("success") == 1) {
                                        Log.d(TAG, "发表工作动态页获取厂牌位置成功 " + result);
                                        mView.setBgLocationInfo(resultJsonObject);
                                    } else {
                                        Log.d(TAG, "获取数据失败 " + resultJsonObject.toString());
                                        NetworkSupplementUtils.HandlingExceptions(resultJsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {//刷新响应
                                                // start() repeats the full chain, which turns the
                                                // indicator back on and sends a new request.
                                                start();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                            + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
