/*
 * Builds the create-organization request from the five strings the activity collected, posts it
 * with OkHttpUtil, and sends the reply back to the activity. The request starts from the object
 * given by TokenJSONObject, and the form fields are added to it. Both callbacks post their work to
 * mainHandler, so the loading indicator, toasts and navigation run on the main looper. A reply
 * with success 1 is passed to setOrganizationInfo; any other reply goes to NetworkSupplementUtils.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.teamlist.createteam;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMTeamActivity_Presenter implements FMTeamActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMTeamActivity_Presenter.class.getSimpleName();
    /**
     * Typed as the concrete activity because getString and setLoadingIndicator are called on it.
     */
    private FMTeamActivity mView;
    private Context mContext;

    private Handler mainHandler;
    private JSONObject objectOrganization;

    FMTeamActivity_Presenter(Context context, FMTeamActivity view) {
        Log.d(TAG,"-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        // Bound to the main looper of the given context so posted runnables run on the UI thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
    }

    @Override
    public void setOrganization(ArrayList<String> local) {
        Log.d(TAG, "-----------setOrganization()-----------");
        // Each callback branch turns the indicator off again.
        startLoading();

        try {
            TokenJSONObject tokenObject = new TokenJSONObject(mContext);
            objectOrganization = tokenObject.getTokenVersionObject();
            // Indices 0 to 4 follow the order in which FMTeamActivity fills updateList.
            objectOrganization.put("orgName",local.get(0));
            objectOrganization.put("indCode",local.get(1));
            // Scale and type are sent as numbers, so their strings must be decimal integers; for
            // example "50" becomes 50.
            objectOrganization.put("orgStaffScale",Integer.valueOf(local.get(2)));
            // Turns the region id text, such as "[3, 7]", back into a JSON array.
            objectOrganization.put("locationIdArray",new JSONArray(local.get(3)));
            objectOrganization.put("orgType",Integer.valueOf(local.get(4)));//公司形态

            Log.d(TAG, "创建团队页面上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://api.example/Staff_management_app/Home/Organization/createOrganize", objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG,"创建团队失败 "+e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "success" key throws JSONException and falls into the
                            // toast below; any value other than 1 is treated as a server-side
                            // failure.
                            if(jsonObject.getInt("success")==1){
                                Log.d(TAG,"创建团队成功 "+result);
                                // The activity then opens the detail screen with this response.
                                mView.setOrganizationInfo(jsonObject);
                            }else {
                                Log.d(TAG,"获取数据失败 "+jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), null);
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
