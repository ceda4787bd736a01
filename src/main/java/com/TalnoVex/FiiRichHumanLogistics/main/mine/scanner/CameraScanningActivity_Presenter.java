/*
 * Sends the network requests that follow a QR scan and hands the results back to the scanning
 * screen. There are five flows: look up an organisation, invite one organisation to another, join
 * an organisation, look up a staff member by account, and add staff to an organisation. Each flow
 * builds a token-bearing JSON body and posts it through the shared OkHttpUtil client. Every
 * callback is moved onto the main looper, where it turns off the loading indicator, checks the
 * "success" field and either notifies the view or passes the response to NetworkSupplementUtils
 * with a retry hook. The organisation flows share one body field and the staff flows share
 * another.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner;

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

/**
 * 扫描二维码之后网络请求
 */
public class CameraScanningActivity_Presenter implements CameraScanningActivity_Contract.Presenter {
    /**
     * Log tag for every message from this presenter; the "[FMP]" prefix is joined to the simple
     * class name.
     */
    private static final String TAG = "[FMP]" + CameraScanningActivity_Presenter.class.getSimpleName();

    /**
     * The context is used for the main looper, string lookups in the error handler, token body
     * creation and toasts.
     */
    private Context mContext;
    private CameraScanningActivity mView;
    /**
     * Bound to the main looper in the constructor. Every view update and toast from an HTTP
     * callback is posted through it, whatever thread the callback arrives on.
     */
    private Handler mainHandler;
    /**
     * Each request method assigns a fresh body to one of these fields just before posting it.
     * objectOrganization is used by the three organisation requests and objectStaffInfo by the two
     * staff requests, so a later call replaces the field's value.
     */
    private JSONObject objectOrganization, objectStaffInfo;


    /**
     * The context must have a main looper, because the Handler is created from it here; the view
     * is called back for loading state and results.
     */
    CameraScanningActivity_Presenter(Context context, CameraScanningActivity scanningActivity) {
        Log.d(TAG, "-----------init()-----------");
        mContext = context;
        mView = scanningActivity;
        mainHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Only logs; no request or state setup happens here.
     */
    @Override
    public void start() {
        Log.d(TAG, "-----------start()-----------");
    }

    /**
     * 扫描成功之后获取组织二维码信息
     *
     * @param number(回传给界面的标记)
     * @param orgCode(组织标识码)
     */
    @Override
    public void getOrganizationInfo(final int number, final String orgCode) {
        Log.d(TAG, "-----------getOrganizationInfo()-----------");
        // The indicator is switched on before the body is built. Each path below (network failure,
        // success, server error, parse error) switches it off again on the main thread.
        mView.setLoadingIndicator(true);
        try {
            // The base body comes from TokenJSONObject and the organisation code is added to it. A
            // JSONException here is only printed, and the post below still goes out.
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOrganization.put("orgCode", orgCode);
            Log.d(TAG, "扫描页面获取团队信息上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The POST is asynchronous. Neither callback runs UI code directly; each one posts a
        // Runnable to mainHandler first.
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Organization/getOrganizeInfo", objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                // The toast shows the fetch-failure text followed by the try-again text, joined
                // with no separator.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                // Logging happens on the callback's own thread, not inside the posted Runnable.
                Log.e(TAG, "获取团队信息失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            // getInt throws if "success" is absent or not numeric. The catch
                            // prints it and shows the failure toast.
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取团队信息成功 " + result);
                                // The caller's number is passed straight through, so the view can
                                // tell which scan triggered this lookup; getStaffInfo uses the
                                // fixed value 1 for the same callback.
                                mView.setQRInfoSuccess(number, object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                // Any "success" value other than 1 goes to the shared error
                                // handler. Its refresh hook sends this request again.
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        getOrganizationInfo(number, orgCode);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 邀请组织
     *
     * @param arrayList(上传信息)
     */
    @Override
    public void setOrganization(final ArrayList<String> arrayList) {
        Log.d(TAG, "-----------setOrganization()-----------");
        // Same pattern as getOrganizationInfo: the indicator turns on first, a fresh token body is
        // built, and all results are handled on the main thread.
        mView.setLoadingIndicator(true);
        try {
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            // arrayList must hold at least two entries: index 0 is sent as "orgCode" and index 1 as
            // "inviteOrgCode". A shorter list throws IndexOutOfBoundsException, which the
            // JSONException catch does not cover.
            objectOrganization.put("orgCode", arrayList.get(0));
            objectOrganization.put("inviteOrgCode", arrayList.get(1));
            Log.d(TAG, "扫描页面邀请组织上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Invites the organisation whose code is in the second list entry to the organisation
        // whose code is in the first, as laid out in the body built above.
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Organization/inviteOrganize", objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "邀请组织失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "邀请组织成功 " + result);
                                // getString throws JSONException if "reason" is missing. In that
                                // case setAddInfoSuccess is skipped and the catch shows the
                                // failure toast instead, even though the server reported success.
                                Toast.makeText(mContext, object.getString("reason"), Toast.LENGTH_SHORT).show();
                                // The code 2 marks an organisation invite for the view;
                                // setOrgStaff reports 0 and setStaff reports 1 through the same
                                // callback.
                                mView.setAddInfoSuccess(2, object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the same list object, so any change
                                        // the caller makes to that list afterwards also changes
                                        // the retried request.
                                        setOrganization(arrayList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 加入组织
     *
     * @param orgCode(组织标识码)
     */
    @Override
    public void setOrgStaff(final String orgCode) {
        Log.d(TAG, "-----------setOrgStaff()-----------");
        mView.setLoadingIndicator(true);
        try {
            // Only the organisation code is added to the token body; the server identifies the
            // joining user from that body.
            objectOrganization = new TokenJSONObject(mContext).getTokenVersionObject();
            objectOrganization.put("orgCode", orgCode);
            Log.d(TAG, "扫描页面加入组织上传信息 " + objectOrganization.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Organization/requestAddOrgStaff", objectOrganization, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "加入组织失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "加入组织成功 " + result);
                                // As in setOrganization, a success response with no "reason" key
                                // drops into the catch before the view is told.
                                Toast.makeText(mContext, object.getString("reason"), Toast.LENGTH_SHORT).show();
                                // The code 0 tells the view that the join request succeeded.
                                mView.setAddInfoSuccess(0, object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        setOrgStaff(orgCode);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取人员信息
     *
     * @param acdId(人员账号)
     */
    @Override
    public void getStaffInfo(final String acdId) {
        Log.d(TAG, "-----------getStaffInfo()-----------");
        mView.setLoadingIndicator(true);
        try {
            // This flow uses objectStaffInfo instead of objectOrganization, so a staff lookup does
            // not replace an organisation body being built in the same presenter.
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("acdId", acdId);
            Log.d(TAG, "扫描页面获取人员信息上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Operator/getStaffInfoByAcdId", objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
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
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "获取人员信息成功 " + result);
                                // The fixed code 1 tells setQRInfoSuccess that the payload is a
                                // staff record, not an organisation.
                                mView.setQRInfoSuccess(1, object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry reruns the whole method, so it turns the
                                        // loading indicator on again and rebuilds the token body.
                                        getStaffInfo(acdId);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * 邀请组人员
     *
     * @param parameterList(上传信息)
     */
    @Override
    public void setStaff(final ArrayList<String> parameterList) {
        Log.d(TAG, "-----------setStaff()-----------");
        mView.setLoadingIndicator(true);
        try {
            // parameterList must hold at least two entries. Index 0 is the organisation code and
            // index 1 is the text of a JSON array of account ids.
            objectStaffInfo = new TokenJSONObject(mContext).getTokenVersionObject();
            objectStaffInfo.put("orgCode", parameterList.get(0));
            // The second entry is parsed with JSONArray. For example, the text ["a1","a2"] becomes
            // a two-element acdIdArr. Text that is not an array, or a null entry (String.valueOf
            // turns it into "null"), throws JSONException. The catch only prints it, so the body
            // is posted with orgCode but no acdIdArr.
            objectStaffInfo.put("acdIdArr", new JSONArray(String.valueOf(parameterList.get(1))));
            Log.d(TAG, "扫描页面邀请人员上传信息 " + objectStaffInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adds the listed accounts to the given organisation; the response is handled like the
        // other flows.
        OkHttpUtil.getInstance().doPost("https://service.example/Staff_management_app/Home/Organization/addOrgStaffByAcdId", objectStaffInfo, new OkHttpUtil.OkCallback() {
            @Override
            public void onFailure(Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                    }
                });
                Log.e(TAG, "邀请人员失败 " + e);
            }

            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.setLoadingIndicator(false);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.getInt("success") == 1) {
                                Log.d(TAG, "邀请人员成功 " + result);
                                // Unlike the other two add flows, this branch shows no "reason"
                                // toast, so a missing "reason" key does not affect it; the view
                                // gets code 1.
                                mView.setAddInfoSuccess(1, object);
                            } else {
                                Log.d(TAG, "获取数据失败 " + object.toString());
                                NetworkSupplementUtils.HandlingExceptions(object, mContext, mContext.getString(R.string.all_use_getData_fail), new NetworkSupplementUtils.Refresh() {
                                    @Override
                                    public void refreshData() {
                                        // The retry resends the original list, so the JSON array
                                        // text is parsed again on every attempt.
                                        setStaff(parameterList);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, mView.getString(R.string.all_use_getData_fail) +
                                    mView.getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
