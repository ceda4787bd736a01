/*
 * Drives the add-work-story screen by posting JSON requests to the backend and routing each reply
 * to the view. Every request starts from the object returned by
 * TokenJSONObject.getTokenVersionObject and turns the loading indicator on. Each reply is posted
 * back to the main thread, where the indicator is cleared and a reply whose success field is 1
 * goes to the matching view setter. start loads the Bg location info and the who-can-see list
 * together, and both share the pendingLoads counter so the indicator stays on until both have
 * answered. Server-reported failures go to NetworkSupplementUtils.HandlingExceptions with a retry
 * hook, while transport or parse failures show a toast.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.workdynamics.addwork;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkDynamicsActivity_Presenter implements AddWorkDynamicsActivity_Contract.Presenter {

    private static final String TAG = "[FMP]" + AddWorkDynamicsActivity_Presenter.class.getSimpleName();
    private Context mContext;
    /**
     * Typed as the activity rather than the contract's View, so its getString can build toast
     * texts besides receiving the contract calls and setLoadingIndicator.
     */
    private AddWorkDynamicsActivity mView;
    private SharedPreferences sp;
    /**
     * Bound to the context's main looper; every network callback posts through it, so view calls,
     * toasts and pendingLoads decrements all run on the main thread.
     */
    private Handler mainHandler;
    /**
     * Counts Bg location and who-can-see fetches still waiting for an answer; each fetch adds one
     * and each reply, success or failure, takes one off, and only the reply that reaches zero
     * hides the indicator. Example: startLoading raises it from 0 to 2, the first reply drops it
     * to 1 and the indicator stays, the second drops it to 0 and hides it. Upload, create and
     * goods requests do not count here and hide the indicator themselves.
     */
    private int pendingLoads;
    /**
     * Payloads of the latest upload, create and goods request; each call replaces its own object
     * before sending.
     */
    private JSONObject objectWorkDynamics, objectAttachment, objectGoodsInfo;

    /**
     * Only stores the context and view and builds the main-thread handler; no request goes out
     * until start or another presenter method is called.
     */
    AddWorkDynamicsActivity_Presenter(Context context, AddWorkDynamicsActivity view) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mView = view;
        mainHandler = new Handler(mContext.getMainLooper());
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
    }

    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
        startLoading();
    }

    @Override
    public void startLoading() {
        Log.d(TAG, "-----------startLoading()-----------");
        // Both requests run at once; the indicator goes off when the last of them answers.
        mView.setLoadingIndicator(true);
        getBgLocationInfo();
        getWhoSeeList();
    }

    @Override
    public void getBgLocationInfo() {
        Log.d(TAG, "-----------getBgLocationInfo()-----------");
        // Raised before the request goes out; every callback branch lowers it again exactly once.
        pendingLoads++;
        // Set here as well so the indicator shows when this method is called on its own, not only
        // through startLoading.
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "发表工作动态页获取厂牌位置 ");
        // The reply arrives on OkHttpUtil's callback; both branches post to mainHandler before
        // touching the view.
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/Home/getBgLocationInfo", object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch still counts as answered, otherwise the counter would
                        // never reach zero and the indicator would stay on.
                        if (--pendingLoads == 0) {
                            mView.setLoadingIndicator(false);
                        }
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
                        // Lowered before parsing, so a malformed reply still releases the
                        // indicator.
                        if (--pendingLoads == 0) {
                            mView.setLoadingIndicator(false);
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // Any other value goes to HandlingExceptions. A reply that is not
                            // JSON, or has no "success" field, throws; the exception is
                            // printed and a failure message is shown.
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "发表工作动态页获取厂牌位置成功 " + result);
                                mView.setBgLocationInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                // Retry reloads both lists through start(), not just this one.
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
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
    public void getWhoSeeList() {
        Log.d(TAG, "-----------getWhoSeeList()-----------");
        pendingLoads++;
        mView.setLoadingIndicator(true);
        JSONObject object = new TokenJSONObject(mContext).getTokenVersionObject();
        Log.d(TAG, "发表工作动态页获取谁可看列表 ");
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/WorkStory/getWorkStoryOpOrgList", object, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (--pendingLoads == 0) {
                            mView.setLoadingIndicator(false);
                        }
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "发表工作动态页获取谁可看列表失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (--pendingLoads == 0) {
                            mView.setLoadingIndicator(false);
                        }
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "发表工作动态页获取谁可看列表成功 " + result);
                                mView.setWhoSeeList(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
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
    public void uploadAttachment(final Map<String, String> map, final File file) {
        Log.d(TAG, "-----------uploadAttachment()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectAttachment = new TokenJSONObject(mContext).getTokenVersionObject();
            objectAttachment.put("attachmentType", Integer.valueOf(map.get("attachmentType")));
            // The File goes into the JSON payload and is also passed separately to doPostPicture
            // below.
            objectAttachment.put("file", file);
            objectAttachment.put("attachmentContent", map.get("attachmentContent"));
            Log.d(TAG, "发表工作动态页上传附件 ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The filename entry of map names the uploaded file part; doPostPicture itself can
            // throw JSONException, which the outer catch prints.
            OkHttpUtil.getInstance().doPostPicture("https://backend.example/Staff_management_app/Home/WorkStory/uploadWorkStoryAttachment", objectAttachment, file, map.get("filename"), 2, new OkHttpUtil.OkCallback() {
                @Override
                public void onFailure(Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // Attachments of type 1 are temporary local files
                            if (file.exists() && (Integer.valueOf(map.get("attachmentType")) == 1)) {
                                file.delete();
                            }
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.e(TAG, "发表工作动态页上传附件失败 " + e);
                }

                @Override
                public void onResponse(final String result) {
                    Log.d(TAG, "发表工作动态页上传附件成功 " + result);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.setLoadingIndicator(false);
                            // Deleted before the reply is parsed, so a type 1 file is removed
                            // whether or not the server accepted it.
                            if (file.exists() && (Integer.valueOf(map.get("attachmentType")) == 1)) {
                                file.delete();
                            }
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                if (jsonObject.getInt("success") == 1) {
                                    Log.d(TAG, "发表工作动态页上传附件成功 " + result);
                                    mView.setAttachmentInfo(jsonObject);
                                } else {
                                    Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                    // Retry reloads the lists through start(); the attachment is
                                    // not sent again.
                                    NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postFile_fail), new NetworkSupplementUtils.Refresh() {
                                        @Override
                                        public void refreshData() {
                                            start();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext, mView.getString(R.string.all_use_postFile_fail)
                                        + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createWorkDynamic(final Map<String, Object> map) {
        Log.d(TAG, "-----------createWorkDynamic()-----------" + map.toString());
        mView.setLoadingIndicator(true);
        try {
            objectWorkDynamics = new TokenJSONObject(mContext).getTokenVersionObject();
            objectWorkDynamics.put("workStoryStime", map.get("workStoryStime").toString());
            objectWorkDynamics.put("workStoryEtime", map.get("workStoryEtime").toString());
            objectWorkDynamics.put("workStoryContent", map.get("workStoryContent").toString());
            // Each id list arrives as JSON array text, for example "[3,7]", and is parsed into a
            // JSONArray so the server receives nested arrays rather than strings.
            objectWorkDynamics.put("orgIdArr", new JSONArray(map.get("orgIdArr").toString()));
            objectWorkDynamics.put("acdIdArr", new JSONArray(map.get("acdIdArr").toString()));
            objectWorkDynamics.put("attachmentIdArr", new JSONArray(map.get("attachmentIdArr").toString()));
            // An empty string means no location is sent; any other text must be a JSON object, or
            // the build stops with JSONException.
            if (!map.get("bgLocationInfo").toString().isEmpty()) {
                objectWorkDynamics.put("bgLocationInfo", new JSONObject(map.get("bgLocationInfo").toString()));
            }
            if (!map.get("gpsLocationInfo").toString().isEmpty()) {
                objectWorkDynamics.put("gpsLocationInfo", new JSONObject(map.get("gpsLocationInfo").toString()));
            }
            // Updating an existing work story needs its track code, flag and type
            if (map.get("updateFlag").toString().equals("1")) {
                objectWorkDynamics.put("workStoryTrackCode", map.get("workStoryTrackCode").toString());
                // workStoryFlag must be integer text; a non-numeric value throws
                // NumberFormatException, which the JSONException catch below does not handle.
                objectWorkDynamics.put("workStoryFlag", Integer.parseInt(map.get("workStoryFlag").toString()));
                objectWorkDynamics.put("workStoryType", map.get("workStoryType").toString());
            }
            // An empty ArrayList prints as "[]", which is not empty, so it still produces an empty
            // goodsArr; only a value whose text is empty, such as "", leaves the field out. Any
            // other value must be an ArrayList of string maps, or the cast fails with
            // ClassCastException.
            if (!map.get("goodsArr").toString().isEmpty()) {
                ArrayList<Map<String, String>> goodsInfo = (ArrayList<Map<String, String>>) map.get("goodsArr");
                JSONArray goodsArr = new JSONArray();
                for (int i = 0; i < goodsInfo.size(); i++) {
                    JSONObject jobj = new JSONObject();
                    // A key missing from a goods map yields null, and org.json's put then leaves
                    // that name out of the object instead of storing null.
                    jobj.put("goodsCode", goodsInfo.get(i).get("goodsCode"));
                    jobj.put("goodsName", goodsInfo.get(i).get("goodsName"));
                    jobj.put("goodsTrackContent", goodsInfo.get(i).get("goodsTrackContent"));
                    jobj.put("goodsTrackUrl", goodsInfo.get(i).get("goodsTrackUrl"));
                    jobj.put("goodsTrackStatus", goodsInfo.get(i).get("goodsTrackStatus"));
                    goodsArr.put(jobj);
                }
                objectWorkDynamics.put("goodsArr", goodsArr);
            }
            Log.d(TAG, "发表工作动态信息 ");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This request ignores pendingLoads and hides the indicator on its own reply.
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/WorkStory/createWorkStory", objectWorkDynamics, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "发表工作动态信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "发表工作动态信息成功 " + result);
                                // Only this success path calls createSuccess; a failed or
                                // unparsable reply leaves the screen as it is.
                                mView.createSuccess();
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry resubmits the work story.
                                        createWorkDynamic(map);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_postData_fail)
                                    + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getGoodsInfo(final String goodsCode) {
        Log.d(TAG, "-----------getGoodsInfo()-----------");
        mView.setLoadingIndicator(true);
        try {
            objectGoodsInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectGoodsInfo.put("goodsCode", goodsCode);
            Log.d(TAG, "取得物品信息 " + goodsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtil.getInstance().doPost("https://backend.example/Staff_management_app/Home/GoodsTrack/getGoodsInfo", objectGoodsInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail)
                                + mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "取得物品信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                Log.d(TAG, "取得物品信息成功 " + result);
                                mView.setGoodsInfo(jsonObject);
                            } else {
                                Log.d(TAG, "获取数据失败 " + jsonObject.toString());
                                NetworkSupplementUtils.HandlingExceptions(jsonObject, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // Retry reloads the two lists through start(); it does not
                                        // repeat this goods lookup.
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

}
