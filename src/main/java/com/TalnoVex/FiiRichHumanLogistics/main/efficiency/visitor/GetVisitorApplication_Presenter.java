/*
 * Takes an application code and filter type, builds a JSON request from the token object plus
 * filterType and filterValue, and posts it to the visitor application detail endpoint through
 * OkHttpUtil. Both callbacks post their UI work to mainHandler, so view and toast calls run on the
 * main looper's thread. A response whose success field is 1 is handed to the view's refreshView.
 * Other success values go to NetworkSupplementUtils. Failures and unparsable replies show a
 * fetch-failed toast with a try-again hint. The view is the concrete GetVisitorApplication, so its
 * inherited activity methods such as getString can be called.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVisitorApplication_Presenter implements GetVisitorApplication_Contract.Presenter  {
    private static final String TAG = "[FMP]" + GetVisitorApplication_Presenter.class.getSimpleName();
    private GetVisitorApplication mView;
    private Context mContext;
    private Handler mainHandler;
    private JSONObject visitor;

    public GetVisitorApplication_Presenter(Context context, GetVisitorApplication visitorApplication){
        this.mContext=context;
        this.mView = visitorApplication;
        // Bound to the context's main looper, so the Runnables posted from the network callbacks
        // run where views and toasts may be touched.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {

    }

    @Override
    public void getData(String ApplicationCode, int filterType){
        // A null or empty code stops here with a toast, so no request is sent and the loading
        // indicator is never shown.
        if (TextUtils.isEmpty(ApplicationCode)){
            Toast.makeText(mContext, R.string.visitor_confirm_notnull, Toast.LENGTH_LONG).show();
        }else {
            mView.setLoadingIndicator(true);
            try {
                // Starts from the token and version object and adds the two filter fields; for
                // example getData("ABC", 1) sends filterType 1 and filterValue "ABC" alongside the
                // token data.
                visitor = new TokenJSONObject(mContext).getTokenVersionObject();
                visitor.put("filterType", filterType);
                visitor.put("filterValue", ApplicationCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "此页上传信息 " + visitor.toString());
            OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Visitor/getVisitorApplicationDetail", visitor, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the indicator is cleared and the fetch-failed text is shown
                    // joined with the try-again text.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "获取数据失败 " + e);
                }

                @Override
                public void onResponse(final String result) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The indicator is cleared before parsing, so it goes away whatever
                            // the outcome, including malformed JSON.
                            mView.setLoadingIndicator(false);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // getInt throws JSONException when success is missing or not
                                // numeric, which lands in the catch below.
                                int success = jsonObject.getInt("success");
                                if (success == 1) {
                                    Log.d(TAG, "获取数据成功 " + result);
                                    mView.refreshView(jsonObject);
                                } else {
                                    Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                    // Any success value other than 1 goes to the shared handler
                                    // with the fetch-failed message and a refresh callback that
                                    // calls start().
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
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
    }

}
