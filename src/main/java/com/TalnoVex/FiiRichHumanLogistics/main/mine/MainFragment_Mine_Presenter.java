/*
 * Logs the user out on the server for the mine fragment. logout shows the loading indicator and
 * posts a token request, and the reply is moved onto the main looper through mainHandler. On
 * success, or after the user confirms the dialog for code 90012, the shared "FiiRichHumanInfo"
 * preferences are cleared, the login screen is started and the host activity is finished. Any
 * other outcome keeps the stored data and shows a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.login.LoginActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment_Mine_Presenter implements MainFragment_Mine_Contract.Presenter {

    private static final String TAG = "[FMP]" + MainFragment_Mine_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Held as the concrete fragment because the logout paths call its getActivity to finish the
     * host.
     */
    private MainFragment_Mine mView;

    private Handler mainHandler;
    /**
     * Same preferences file the fragment opens. Clearing it removes every stored key, not only the
     * token.
     */
    private SharedPreferences sp;

    MainFragment_Mine_Presenter(Context context, MainFragment_Mine view) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    /**
     * Only logs; nothing loads until logout is called.
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Shown here and hidden in each callback path, including the network failure path.
        mView.setLoadingIndicator(true);
    }

    @Override
    public void logout(String android_id) {
        Log.d(TAG, "-----------logout()-----------");
        startLoading();

        // The body is just the token object from TokenJSONObject; no other field is added.
        JSONObject jsonObject = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "登出页面上传信息 " + jsonObject.toString());
        OkHttpUtil.getInstance().doPost("https://iot.service.example/Staff_management_app/Home/Login/logout", jsonObject, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On network failure the indicator is hidden and a retry toast is shown,
                        // while the preferences stay untouched, so the user remains logged in.
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mContext.getString(R.string.main_mine_logout_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "登出失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                //拿到結果後直接抛主線程
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "登出成功 " + result);
                                //清空緩存，回到登錄頁面
                                sp.edit().clear().apply();
                                // Started from the context given to the constructor, which is the
                                // fragment's context.
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                // Finishing the host activity keeps Back from returning to the
                                // logged-out main screen; a host already gone has nothing to finish.
                                if (mView.getActivity() != null) {
                                    mView.getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                    mView.getActivity().finish();
                                }
                            } else {
                                // Both "reason" and "code" are required here. If either is
                                // missing, the JSONException is logged and a failure toast shown,
                                // and the indicator is already hidden.
                                String reason = jsonObject.getString("reason");
                                int code = jsonObject.getInt("code");
                                // Code 90012 shows a dialog with the server's reason. Its Yes
                                // button does the same clearing and return to login as the success
                                // path, and it offers no other button.
                                if (code == 90012) {
                                    //清空緩存，回到登錄頁面
                                    new AlertDialog.Builder(mContext).setMessage(reason).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            sp.edit().clear().apply();
                                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                            // requireNonNull throws NullPointerException if the
                                            // fragment has no host by the time Yes is tapped.
                                            Objects.requireNonNull(mView.getActivity()).overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                                            mView.getActivity().finish();
                                        }
                                    }).show();
                                } else {
                                    // Any other code keeps the session and shows the server's
                                    // reason after the logout-failure prefix.
                                    Toast.makeText(mContext, mContext.getString(R.string.main_mine_logout_fail) + reason, Toast.LENGTH_LONG).show();
                                    Log.d(TAG, "登出失败 " + jsonObject.toString());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.main_mine_logout_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
