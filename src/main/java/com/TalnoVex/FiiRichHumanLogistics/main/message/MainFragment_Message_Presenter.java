/*
 * Loads the message page's group list from the server and hands it to the view. start calls
 * startLoading, which shows the loading indicator and calls getMessageInfo. getMessageInfo posts
 * the token and version JSON from TokenJSONObject through OkHttpUtil. Both callbacks re-post their
 * work through mainHandler, so the view and the Toasts are touched on the main thread. A "success"
 * of 1 passes the whole response to the view. Any other value goes to NetworkSupplementUtils,
 * whose refresh callback restarts the cycle through start.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.MainFragment_Mine_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment_Message_Presenter implements MainFragment_Message_Contract.Presenter
{
    private static final String TAG = "[FMP]"+ MainFragment_Mine_Presenter.class.getSimpleName();

    private Context mContext;
    private MainFragment_Message mView;
    /**
     * Bound to the context's main looper in the constructor, so Runnables posted from the
     * OkHttpUtil callbacks run on the UI thread whichever thread those callbacks arrive on.
     */
    private Handler mainHandler;

    /**
     * Package-private, so only classes in this package can create the presenter. The context must
     * be non-null because its main looper is read at once.
     */
    MainFragment_Message_Presenter(Context context, MainFragment_Message view)
    {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
    }
    @Override
    public void startLoading()
    {
        Log.d(TAG, "-----------startLoading()-----------");
        // The indicator is turned on before the request. Every callback path turns it off again
        // before doing anything else, including the failure path and the parse-error path.
        mView.setLoadingIndicator(true);
        getMessageInfo();
    }

    @Override
    public void getMessageInfo()
    {
        Log.d(TAG, "-----------getMessageInfo()-----------");
        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        // The request body carries only what TokenJSONObject supplies; no page or filter fields
        // are added here.
        JSONObject postData = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "消息页面上传信息 " + postData.toString());
        OkHttpUtil.getInstance().doPost("https://server.example/Staff_management_app/Home/Message/getNewsGroupList", postData, new OkHttpUtil.OkCallback()
        {
            @Override
            public void onFailure(final Exception e)
            {
                // Network failures never reach the view as data. They only clear the indicator,
                // log the exception and show a long "failed, try again" toast.
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mView.setLoadingIndicator(false);//加载提示停止
                        Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "获取消息信息失败 " + String.valueOf(e));
                    }
                });
            }
            @Override
            public void onResponse(final String result)
            {
                mainHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mView.setLoadingIndicator(false);//加载提示停止
                        try
                        {
                            // A body that is not valid JSON throws here and lands in the same
                            // catch as a missing "success" field.
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException when "success" is absent or not a
                            // number. That falls to the catch below, which prints the trace and
                            // shows a failure toast.
                            if(jsonObject.getInt("success") == 1)
                            {
                                Log.d(TAG, "获取消息信息成功 " + result);
                                mView.setMessageInfo(jsonObject);//调用View层更新UI
                            }
                            else//获取失败
                            {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                //NetworkSupplementUtils网络补充工具类用于处理异常情况
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh()
                                {
                                    @Override
                                    public void refreshData()
                                    {
                                        start();//重试
                                    }
                                });
                            }
                        }
                        catch(JSONException e)
                        {
                            // Parse errors are printed and shown as the same toast used for
                            // network failure, so the user cannot tell the two apart.
                            e.printStackTrace();
                            Toast.makeText(mContext, mContext.getString(R.string.all_use_getData_fail) + mContext.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start()//presenter启动
    {
        Log.d(TAG, "-----------start()-----------");
        startLoading();//开始加载数据
    }
}
