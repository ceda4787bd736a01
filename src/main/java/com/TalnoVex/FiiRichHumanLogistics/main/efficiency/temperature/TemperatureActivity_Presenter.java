/*
 * Presenter for a temperature-check screen. Each request method shows the view's loading
 * indicator, builds a JSON body from TokenJSONObject's token object, posts it through the
 * OkHttpUtil singleton, and hands the reply back to the view on the main thread. Requests fetch a
 * paged list of check results, look up staff details from a scanned feature string, submit one
 * check, and fetch background location info. Every reply handler hides the indicator and treats
 * "success" equal to 1 as the only success. Other codes go to NetworkSupplementUtils with a
 * refresh callback, except in the location request, which passes the view null. Each request
 * overwrites the shared objectGoods field, and the list request sends whatever page setPage last
 * stored.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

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

public class TemperatureActivity_Presenter implements TemperatureActivity_Contract.Presenter {
    private static final String TAG = "[FMP]"+TemperatureActivity_Presenter.class.getSimpleName();
    /**
     * Used for building the token body, reading strings and showing toasts.
     */
    private Context mContext;
    private TemperatureActivity mView;
    /**
     * Bound to the context's main looper. Every OkHttpUtil callback posts its view work through
     * it, so view methods and toasts run on the main thread.
     */
    private Handler mainHandler;
    /**
     * Request body shared by all request methods. Each call replaces it before posting, so it only
     * holds the most recent body.
     */
    private JSONObject objectGoods;


    /**
     * Page number sent by getCheckList. It is 0 until setPage is called, and this class never
     * changes it on its own.
     */
    private int mPage;

    /**
     * Package-private, so it is created from within this package with the view that will receive
     * every result.
     */
    TemperatureActivity_Presenter(Context context, TemperatureActivity view){
        Log.d(TAG, "-----------init()-----------");
        this.mContext=context;
        this.mView=view;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        // Starting is just a full load of the check list.
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        mView.setLoadingIndicator(true);
        getCheckList();
    }

    @Override
    public void loadMoreData() {
        Log.d(TAG, "-----------loadMoreData()-----------");
        getCheckList();
    }

    @Override
    public void getCheckList() {
        mView.setLoadingIndicator(true);
        try {
            TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
            // The body starts from the token object. The page, a fixed page size of 15 and
            // checkType 1 are added to it. If a put throws, the request is still posted with
            // whatever fields were added before the exception.
            objectGoods = tokenJSONObject.getTokenVersionObject();
            objectGoods.put("page", mPage);
            objectGoods.put("limit", 15);
            objectGoods.put("checkType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post is asynchronous. This method returns at once, and the indicator stays visible
        // until one of the callbacks below hides it.
        OkHttpUtil.getInstance().doPost( "https://api.example/Staff_management_app/Home/Check/getCheckResultList",objectGoods,  new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loadComplete runs before the indicator is hidden, which ends any pending
                        // list load or load-more state in the view.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // Logged on the callback's thread, outside the posted runnable, so this log line
                // can appear before the toast.
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {

                            JSONObject object = new JSONObject(result);
                            // A missing or non-numeric "success" throws JSONException, which ends
                            // loading and shows the failure message; the indicator was already
                            // hidden, so the list is left unchanged.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取列表成功 " + result);
                                // The whole response object goes to the view, which extracts the
                                // list itself.
                                mView.setCheckList(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Loading is ended before the error handler runs, so the view is
                                // not left waiting for more items.
                                mView.loadComplete();
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retrying goes through start(), which shows the indicator
                                        // again and requests the same mPage.
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getInfo(String feature) {
        mView.setLoadingIndicator(true);
        try {
            // Input like "x=a,y=b": use the value after '=' in the second part
            String temp=feature;
            if(temp != null && !temp.isEmpty()){
                // Example: " id=5, acd=77 " loses its spaces, splits on the comma into two parts,
                // and "acd=77" splits into ["acd","77"], so feature becomes "77". A plain "77", or
                // a string with three comma parts, is sent unchanged.
                temp = temp.replaceAll(" ","");
                String[] temp_0 = temp.split(",");
                if (temp_0.length==2) {
                    temp_0 = temp_0[1].split("=");
                    if (temp_0.length==2)
                    feature = temp_0[1];
                }
            }
            TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
            objectGoods = tokenJSONObject.getTokenVersionObject();
            // A null feature is passed straight to JSONObject.put, which then leaves no acdId key
            // in the body.
            objectGoods.put("acdId",feature);
            Log.e(TAG, "------getInfo------ "+objectGoods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same post-and-callback pattern as getCheckList, with the staff lookup result going to
        // setInfo.
        OkHttpUtil.getInstance().doPost( "https://api.example/Staff_management_app/Home/Operator/getStaffInfoByAcdId",objectGoods,  new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {

                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                // The view gets the full response and reads the staff fields from
                                // it.
                                mView.setInfo(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Unlike the list request, loadComplete is not called first.
                                // Retrying runs start(), which reloads the check list rather than
                                // repeating this lookup.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure also ends loading in the view and shows the generic
                            // failure toast.
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getCheck(final String staffId, final String checkValue, final String checkTime, final String abnormalReason, final String note, final String locationInfo, final Object gpsLocationInfo,final Object bgLocationInfo,final int locationType) {
        mView.setLoadingIndicator(true);
        try {
            TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
            objectGoods = tokenJSONObject.getTokenVersionObject();
            objectGoods.put("staffId",staffId);
            objectGoods.put("checkType",1);
            objectGoods.put("checkValue",checkValue);
            objectGoods.put("checkTime",checkTime);
            objectGoods.put("abnormalReason",abnormalReason);
            objectGoods.put("note",note);
            // locationType is always sent and selects the one location field attached: 1 adds
            // bgLocationInfo, 2 adds gpsLocationInfo, 3 adds locationInfo. Any other value sends
            // no location field.
            objectGoods.put("locationType",locationType);
            if (locationType==1){
                objectGoods.put("bgLocationInfo",bgLocationInfo);
            }
            if (locationType==2){
                objectGoods.put("gpsLocationInfo",gpsLocationInfo);
            }
            if (locationType==3){
                objectGoods.put("locationInfo",locationInfo);
            }

            // Logs the full body, including the staff id and location.
            Log.e(TAG, "------getInfo------ "+objectGoods);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost( "https://api.example/Staff_management_app/Home/Check/createCheckResult",objectGoods,  new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure on submit ends loading in the view, hides the
                        // indicator and shows the generic failure toast.
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {

                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                // The server reply is passed on whole, and the view decides what
                                // to show after a successful submit.
                                mView.setCheck(object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Refreshing resubmits this check.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getCheck(staffId, checkValue, checkTime, abnormalReason, note, locationInfo, gpsLocationInfo, bgLocationInfo, locationType);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed reply this handler only shows the toast; it makes no
                            // loadComplete call, unlike the list and info handlers.
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getLocationInfo() {
        // Each outcome of this request ends with setLocationInfo, so the view must accept null as
        // "no location".
        mView.setLoadingIndicator(true);

        TokenJSONObject tokenJSONObject = new TokenJSONObject(mContext);
        // The body has only the token fields, so no JSONException can arise here and no try block
        // is used.
        objectGoods = tokenJSONObject.getTokenVersionObject();
        OkHttpUtil.getInstance().doPost( "https://api.example/Staff_management_app/Home/WorkStory/getBgLocationInfo",objectGoods,  new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.loadComplete();
                        mView.setLoadingIndicator(false);
                        // A network failure gives the view null with no toast, so this request
                        // fails silently apart from the log.
                        mView.setLocationInfo(null);
                    }
                });
                Log.e(TAG, "获取列表失败 " + e);
            }

            @Override
            public void onResponse(String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {

                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取成功 " + result);
                                // On success the view gets the whole response and reads the
                                // location from it.
                                mView.setLocationInfo(object);
                            } else {
                                // A non-success code is not sent to NetworkSupplementUtils, so
                                // there is no retry prompt for this request.
                                mView.setLocationInfo(null);
                                Log.d(TAG, "获取数据失败 " + object.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is treated the same as a failed one: the view gets
                            // null.
                            mView.setLocationInfo(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setPage(int page) {
        // Only stores the value. The next getCheckList, from start, startLoading or loadMoreData,
        // sends it.
        this.mPage=page;
    }
}
