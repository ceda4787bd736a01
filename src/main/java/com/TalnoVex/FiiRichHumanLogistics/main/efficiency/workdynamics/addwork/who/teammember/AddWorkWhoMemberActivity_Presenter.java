/*
 * Loads the staff list for the activity. start and startLoading turn the loading indicator on, and
 * then getOrganizationStaffInfo picks the endpoint and request field from the view's flag, adds
 * them to a token object and posts it through OkHttpUtil. Both callbacks pass their work to a
 * Handler on the main looper, so the indicator, toasts and list update run on the UI thread. A
 * reply whose success field is 1 goes to the view; any other reply goes to NetworkSupplementUtils
 * with a refresh hook that calls start again and repeats the whole request.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork.who.teammember;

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

/**
 * 描述: 添加职动页面的谁可见
 */

public class AddWorkWhoMemberActivity_Presenter implements AddWorkWhoMemberActivity_Contract.Presenter{

    /*---------------------------------------数据--------------------------------------*/
    private static final String TAG = "[FMP]" + AddWorkWhoMemberActivity_Presenter.class.getSimpleName();
    /**
     * Set from the flag on each call of getOrganizationStaffInfo, and only flags 0 and 1 assign
     * it.
     */
    private String url;

    private Context mContext;
    /**
     * Typed as the concrete activity rather than the contract view, which lets the callbacks call
     * getString for the toast text.
     */
    private AddWorkWhoMemberActivity mView;
    /**
     * Rebuilt from a new token object on every request, so a retry never reuses the previous body.
     */
    private JSONObject objectOrgStaff;

    private Handler mainHandler;

    /*---------------------------------------生命周期--------------------------------------*/
    AddWorkWhoMemberActivity_Presenter(Context mContext, AddWorkWhoMemberActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;

        // Bound to the context's main looper so that network callbacks can post UI work to the
        // main thread.
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 执行开始加载的函数
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getOrganizationStaffInfo();
    }

    /**
     * 获取组织下的成员管理信息
     */
    @Override
    public void getOrganizationStaffInfo() {
        Log.d(TAG, "-----------getOrganizationInfo()-----------");

        if ( mView.getFlag() == 0){
            url = "https://api.example/Staff_management_app/Home/Organization/getOrgStaffInfo";
        }else if (mView.getFlag() == 1){
            url = "https://api.example/Staff_management_app/Home/WorkStory/getWorkStoryOrgStaffList";
        }

        try {
            // Starts from the token object and adds one code, orgCode for flag 0 or workStoryCode
            // for flag 1, to match the URLs chosen above.
            objectOrgStaff = new TokenJSONObject(mContext).getTokenVersionObject();
            if ( mView.getFlag() == 0){
                objectOrgStaff.put("orgCode", mView.getOrganizationCode());
            }else if (mView.getFlag() == 1){
                objectOrgStaff.put("workStoryCode", mView.getWorkStoryCode());
            }


            Log.d(TAG, "成员管理页面上传信息 " + objectOrgStaff.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost(url, objectOrgStaff, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Hiding the indicator and showing the retry message are posted to the main
                // thread, while the error log below runs on whichever thread invoked the callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext ,
                                mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain) ,
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取成员管理信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            final JSONObject jsonObject = new JSONObject(result);
                            // Only a success value of exactly 1 counts, and a missing success key
                            // throws and reaches the catch below.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "获取成员管理信息成功 " + result);
                                mView.getOrganizationStaffList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                // Retrying through start turns the indicator back on
                                                // and sends a new request built from the same view
                                                // values.
                                                start();
                                            }
                                        });
                            }
                        }catch (JSONException e){
                            // A body that cannot be parsed leaves the list unchanged.
                            e.printStackTrace();
                            // The message joins the fetch-failed and try-again strings, which is
                            // the same text shown on a network failure.
                            Toast.makeText(mContext ,
                                    mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain) ,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
    /**
     * 初始化这个Presenter
     * 此实现中就是启动View进行加载，方法是setLoadingIndicator(true)
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start only delegates to startLoading, so calling either one has the same effect.
        startLoading();
    }
}
