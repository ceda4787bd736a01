/*
 * Runs the filtered search for the face search screen and hands the server's reply back to the
 * view. start() shows the loading indicator and calls getSearchList(). That method picks an
 * endpoint from the view's search flag and builds the request body from the token object, the
 * current page and the view's filter inputs. It then posts the request, and both callbacks are
 * moved onto the main thread before touching the view. A reply whose success field is not 1 goes
 * to NetworkSupplementUtils, which may call start() again to retry.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.search;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceSearchActivity_Presenter implements FaceSearchActivity_Contract.Presenter {
    private static final String TAG = "[FMP]" +FaceSearchActivity_Presenter.class.getSimpleName();

    /**缓存上下文*/
    private Context mContext;
    /**view层*/
    private FaceSearchActivity mView;
    /**
     * Request body, rebuilt from a fresh token object on every getSearchList() call.
     */
    private JSONObject objectSearch;
    /**主UI线程*/
    private Handler mainHandler;

    /**
     * Page number sent with the next request. It is set through setPage() and stays the same when
     * a retry calls start() again.
     */
    private int mPage;

    FaceSearchActivity_Presenter(Context context, FaceSearchActivity view) {
        Log.d(TAG,"-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        // Bound to the main looper so that network callbacks can update views and show toasts on
        // the UI thread.
        this.mainHandler = new Handler(this.mContext.getMainLooper());
    }
    @Override
    public void setPage(int page) {
        mPage = page;
    }
    //搜索
    @Override
    public void getSearchList() {
        Log.d(TAG,"-----------getSearchList()-----------");
        String url = "";
        //按搜索类型选择接口
        switch (this.mView.getSearchFlag()){
            case 1:
                url = "https://service.example/Staff_management_app/Home/Operator/getFilterOperatorList";
                break;
            case 2:
                url = "https://service.example/Staff_management_app/Home/Face/getFaceAttendanceApplicationList";
                break;
            case 3:
                url = "https://service.example/Staff_management_app/Home/Face/getFaceAccessControlApplicationList";
                break;
            case 4:
                url = "https://service.example/Staff_management_app/Home/Face/getFaceAttendanceAuthList";
                break;
            case 5:
                url = "https://service.example/Staff_management_app/Home/Face/getFaceAccessControlAuthList";
                break;
        }
        try {
            ArrayList<String> list = mView.getSearchInfo();
            // The token and version fields come first, then the paging and filter fields are added
            // on top.
            objectSearch = new TokenJSONObject(mContext).getTokenVersionObject();
            objectSearch.put("page",mPage);
            // The page size is fixed at 10 items per request.
            objectSearch.put("limit",10);
            // The view's list holds the filter text at index 0 and the filter type as a numeric
            // string at index 1, so "2" is sent as the integer 2.
            objectSearch.put("filterValue",list.get(0));
            objectSearch.put("filterType",Integer.valueOf(list.get(1)));
            Log.d(TAG,"搜索页面上传信息 "+objectSearch.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost(url, objectSearch, new OkHttpUtil.OkCallback() {

            /**网络请求失败*/
            @Override
            public void onFailure(final Exception e) {
                // On failure the loading indicator and load-more state are both cleared, so the
                // list does not stay stuck in a loading state.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        mView.loadComplete();
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "获取搜索内容失败 "+e);
            }

            /**网络请求成功*/
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only success == 1 counts as a good reply; any other value takes the
                            // error branch.
                            if (jsonObject.getInt("success") == 1){
                                Log.d(TAG,"获取搜索内容成功 "+result);
                                mView.setSearchList(jsonObject);
                            }else {
                                Log.d(TAG,"获取数据访客失败 "+jsonObject.toString());
                                mView.loadComplete();
                                // The refresh callback calls start(), which shows the indicator
                                // again and resends the request for the same mPage.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        start();
                                    }
                                });
                            }
                        }catch (JSONException e){
                            // A reply that cannot be parsed is handled like a network failure:
                            // loading ends and the same retry toast is shown.
                            e.printStackTrace();
                            mView.loadComplete();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)+mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        Log.d(TAG,"-----------start()-----------");
        // Both callbacks hide this indicator again on the main thread, on success and on failure.
        mView.setLoadingIndicator(true);
        getSearchList();
    }
}
