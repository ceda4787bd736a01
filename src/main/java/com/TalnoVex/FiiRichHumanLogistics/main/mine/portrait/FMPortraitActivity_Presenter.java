/*
 * Drives the staff profile screen: it loads the staff record from the server, sends single-field
 * edits and uploads a new portrait picture. Each request starts from the token/version JSON built
 * by TokenJSONObject and goes through the OkHttpUtil singleton. Its callbacks are re-posted
 * through mainHandler, so the view and toasts are touched on the main thread. A reply counts as
 * success only when its "success" field is 1; other values go to
 * NetworkSupplementUtils.HandlingExceptions with a retry hook, and replies that fail to parse show
 * a toast. A successful portrait upload also rewrites staffPicPath inside the cached "loginInfo"
 * JSON before telling the view.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.portrait;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FMPortraitActivity_Presenter implements FMPortraitActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" + FMPortraitActivity_Presenter.class.getSimpleName();

    /**
     * Context used for tokens, toasts, string lookups and the preferences file. The view is held
     * as the concrete activity type, so activity methods such as getString can be called on it
     * directly.
     */
    private Context mContext;
    private FMPortraitActivity mView;
    /**
     * Bound to the context's main looper in the constructor. Every network callback below posts
     * its UI work through it, whatever thread OkHttpUtil uses to deliver the callback.
     */
    private Handler mainHandler;
    /**
     * Request bodies for the latest edit and the latest picture upload; each setStaffInfo or
     * setStaffPic call replaces the stored object before posting it.
     */
    private JSONObject objectStaffInfo, objectStaffPic;
    /**
     * Private preferences file "FiiRichHumanInfo". It is read and rewritten only after a
     * successful picture upload, to update the cached login info.
     */
    private SharedPreferences sp;

    /**
     * Package-private and does no network work; the first request starts only when start() or
     * startLoading() is called.
     */
    FMPortraitActivity_Presenter(Context mContext, FMPortraitActivity mView) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = mContext;
        this.mView = mView;
        this.mainHandler = new Handler(this.mContext.getMainLooper());
        this.sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // start() and startLoading() both end in a fresh fetch, so the retry hooks below that
        // call start() re-run the full load with the indicator shown again.
        startLoading();
    }

    /**
     * Shows the indicator before fetching, so every load started here keeps it visible until one
     * of the callbacks hides it.
     */
    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getStaffInfo();
    }

    /**
     * Posts the token/version object to getStaffInfo and hands the parsed reply to the view on
     * success. The indicator is hidden at the top of each callback, before any parsing, so it
     * clears even when parsing throws.
     */
    @Override
    public void getStaffInfo() {
        Log.d(TAG, "-----------getStaffInfo()-----------");

        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        // The request body is exactly the token/version object, with no extra fields added.
        JSONObject object = tokenJSONObject.getTokenVersionObject();
        Log.d(TAG, "人员信息页面上传信息 " + object.toString());

        String url = "https://app.example/Staff_management_app/Home/Operator/getStaffInfo";

        OkHttpUtil.getInstance().doPost(url, object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // Only the UI work is posted to the main thread; the error log below runs at once
                // on the callback's own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(
                                mContext,
                                mView.getString(R.string.all_use_getData_fail)
                                        + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取人员信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                            Log.d(TAG, "获取人员信息成功 " + result);
                            // getInt throws if "success" is missing or not numeric, and that lands
                            // in the catch, which shows the load error. Only the value 1 counts as
                            // success.
                            if (object.getInt("success") == 1) {
                                // The whole reply object goes to the view, which reads the fields
                                // it needs itself.
                                mView.getStaffInfoList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // A reply whose "success" is not 1 is handed off with a retry
                                // hook; start() shows the indicator again and repeats this same
                                // request.
                                NetworkSupplementUtils.HandlingExceptions(
                                        object,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                start();
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    mContext,
                                    mView.getString(R.string.all_use_getData_fail)
                                            + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends one edited field, keyed "fieldId" and "value", taken from the map's "field" and
     * "value" entries. For example, {field=a, value=b} becomes the token fields plus fieldId "a"
     * and value "b". The map is final so the retry hook can resend the same edit.
     */
    @Override
    public void setStaffInfo(final Map<String, String> map) {
        Log.d(TAG, "-----------setStaffInfo()-----------");
        mView.setLoadingIndicator(true);

        try {
            // A fresh token object is built on each call, so fields from an earlier edit do not
            // carry over.
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("fieldId", map.get("field"));
            objectStaffInfo.put("value", map.get("value"));
            Log.d(TAG, "人员信息页面修改上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = "https://app.example/Staff_management_app/Home/Operator/updateStaffInfo";

        OkHttpUtil.getInstance().doPost(url, objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(
                                mContext,
                                mView.getString(R.string.all_use_postData_fail)
                                        + mView.getString(R.string.tryagain),
                                Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "人员信息修改失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(result);
                            // On success nothing is sent to the view, only a log line. The retry
                            // hook resends the edit.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "人员信息修改成功 " + result);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(
                                        object,
                                        mContext,
                                        mContext.getString(R.string.all_use_getData_fail),
                                        new NetworkSupplementUtils.Refresh() {
                                            @Override
                                            public void refreshData() {
                                                setStaffInfo(map);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    mContext,
                                    mView.getString(R.string.all_use_postData_fail)
                                            + mView.getString(R.string.tryagain),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads a portrait file. The local file is deleted once the request fails or any reply
     * arrives, whatever that reply says.
     */
    @Override
    public void setStaffPic(final File file, String fileName) {
        Log.d(TAG, "-----------setStaffPic()-----------");
        mView.setLoadingIndicator(true);

        try {
            objectStaffPic = new TokenJSONObject(mContext).getTokenVersionObject();
            // staffId comes from stored preferences through PreferencesUtil. The File object is
            // also put among the JSON fields, besides being passed to doPostPicture as the upload
            // itself.
            objectStaffPic.put("staffId", PreferencesUtil.getStaffId(mContext));
            objectStaffPic.put("file", file);
            Log.d(TAG, "人员信息页面头像上传信息 " + objectStaffPic.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            OkHttpUtil.getInstance().doPostPicture("https://app.example/Staff_management_app/Home/Operator/uploadStaffPic",
                    objectStaffPic,
                    file,
                    fileName,
                    1,
                    new OkHttpUtil.OkCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setLoadingIndicator(false);
                                    // The local file is removed before the reply is checked, so a
                                    // later upload needs a newly written file.
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    Toast.makeText(
                                            mContext,
                                            mView.getString(R.string.all_use_postFile_fail)
                                                    + mView.getString(R.string.tryagain),
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                            Log.e(TAG, "人员头像修改失败 " + e);
                        }

                        @Override
                        public void onResponse(final String result) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mView.setLoadingIndicator(false);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(result);
                                        if (object.getInt("success") == 1) {
                                            Log.d(TAG, "人员头像修改成功 " + result);

                                            // Read-modify-write of the cached login JSON: parse
                                            // "loginInfo", replace staffPicPath inside its
                                            // "staffInfo" object with the server's value, and
                                            // store it back with apply(). If "loginInfo" is
                                            // absent, the empty default fails to parse, so the
                                            // catch shows the upload-failed toast and
                                            // setStaffPicSuccess is not called.
                                            JSONObject object2 = new JSONObject(
                                                    sp.getString("loginInfo", ""));
                                            JSONObject object3 = object2.getJSONObject("staffInfo");
                                            object3.put("staffPicPath", object.getString("staffPicPath"));
                                            sp.edit().putString("loginInfo", object2.toString()).apply();

                                            // Called only after the cache write has been queued.
                                            mView.setStaffPicSuccess();
                                        } else {
                                            Log.d(TAG, "获取数据失败 " + object.toString());
                                            NetworkSupplementUtils.HandlingExceptions(
                                                    object,
                                                    mContext,
                                                    mContext.getString(R.string.all_use_getData_fail),
                                                    new NetworkSupplementUtils.Refresh() {
                                                        @Override
                                                        public void refreshData() {
                                                            // This retry reloads the staff info through start();
                                                            // it does not resend the picture, whose file has
                                                            // already been deleted.
                                                            start();
                                                        }
                                                    });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(
                                                mContext,
                                                mView.getString(R.string.all_use_postFile_fail)
                                                        + mView.getString(R.string.tryagain),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            // Reached only if doPostPicture itself throws JSONException. In that case no callback
            // runs and only the stack trace is printed.
            e.printStackTrace();
        }
    }
}
