/*
 * Shows one visitor application's details, its visitors and its sign-off history, and picks which
 * controls appear from the integer "VisitorFlag" extra. With flag 1 the details arrive as JSON
 * text in the launching intent and refreshView draws them at once. With any other flag, the
 * presenter's getData is asked to load them by application code. refreshView stores
 * applicationCode, which both the visitor-row click listener (opening the binding screen) and the
 * agree/refuse dialogs read. Those dialogs hand a three-item list to setSignatureStatus, whose
 * successful post sets RESULT_OK and closes the screen; coming back from binding in mode 1 reloads
 * the data.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.adapter.VisitorConfirmAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.TokenJSONObject;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication_Contract;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.GetVisitorApplication_Presenter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.replacement.confirm.binding.BindingActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.NetworkSupplementUtils;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.OkHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorConfirmActivity extends GetVisitorApplication {

    /**
     * Assigned through setPresenter during onCreate; the load and submit paths check it for null
     * before acting.
     */
    private GetVisitorApplication_Contract.Presenter mPresenter;

    private TextView num;
    private TextView startTime;
    private TextView endTime;
    private TextView BU;
    private TextView companyName;
    private TextView reason;
    private TextView receptionist;
    private TextView address;
    private TextView count;
    private TextView status;
    private ListViewForScroll mListView;
    private ListViewForScroll signListView;

    /**
     * Request code passed to startActivityForResult for the binding screen; onActivityResult
     * ignores results carrying any other code.
     */
    private static final int BACK_FROM_BIND = 1022;
    /**
     * View mode read from the "VisitorFlag" extra; initView, refreshView, the adapter and
     * onActivityResult all branch on it.
     */
    private int flag;
    /**
     * Stays null until refreshView (or onActivityResult) assigns it, so the row listener and
     * dialogs read whatever was last loaded.
     */
    private String applicationCode;

    private static final String TAG = "[FMP]" + VisitorConfirmActivity.class.getSimpleName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_confirmation);
        // A missing extra yields 0, which takes the presenter branch below and matches no case in
        // initView, leaving views as the layout defines them.
        flag = getIntent().getIntExtra("VisitorFlag", 0);
        // Must run before any refreshView call, because refreshView writes into the view fields
        // assigned here.
        initView(flag);
        // Storing the presenter here, before the branch below, is what lets the else-branch see a
        // non-null mPresenter.
        setPresenter(new GetVisitorApplication_Presenter(this, this));

        if (flag == 1) {
            // If the detail text fails to parse, this empty object is kept; refreshView's
            // getJSONObject then throws, is caught there, and the views stay blank.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("VisitorApplicationDetail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            refreshView(jsonObject);
        } else if (mPresenter != null) {
            // This path uses the plain "applicationCode" extra instead of the JSON detail; the
            // second argument 1 matches the reload in onActivityResult.
            String RequestCode = getIntent().getStringExtra("applicationCode");
            mPresenter.getData(RequestCode, 1);
        }
    }

    /**
     * 画面布局
     */

    private void initView(int flag) {
        // The toolbar is installed first so its up arrow reaches onOptionsItemSelected.
        initToolbar();
        num = (TextView) findViewById(R.id.tv_visitor_confirm_num);
        startTime = (TextView) findViewById(R.id.tv_visitor_confirm_starttime);
        endTime = (TextView) findViewById(R.id.tv_visitor_confirm_endtime);
        BU = (TextView) findViewById(R.id.tv_visitor_confirm_BU);
        companyName = (TextView) findViewById(R.id.tv_visitor_confirm_companyName);
        reason = (TextView) findViewById(R.id.tv_visitor_confirm_reason);
        receptionist = (TextView) findViewById(R.id.tv_visitor_confirm_receptionist);
        address = (TextView) findViewById(R.id.tv_visitor_confirm_address);
        mListView = (ListViewForScroll) findViewById(R.id.list_visitor_confirm);

        count = (TextView) findViewById(R.id.visitor_confirm_count);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.visitor_confirm_table);
        Button refuse = (Button) findViewById(R.id.visitor_confirm_refuse);
        Button agree = (Button) findViewById(R.id.visitor_confirm_agree);
        status = (TextView) findViewById(R.id.visitor_confirm_status);
        signListView = (ListViewForScroll) findViewById(R.id.visitor_confirm_sign_listview);
        TextView signature = (TextView) findViewById(R.id.visitor_confirm_sign);
        // Mode 1 and 4 hide the agree/refuse table and status, show the sign list and make visitor
        // rows clickable; 2 shows the table and wires its buttons; 3 shows only the status text; 5
        // shows the sign list without clickable rows.
        switch (flag) {
            case 1:
                tableLayout.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                //设置点击事件
                mListView.setOnItemClickListener(itemListener);
                //签核状态可见
                signListView.setVisibility(View.VISIBLE);
                signature.setVisibility(View.VISIBLE);

                break;
            case 2:
                tableLayout.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                //设置按钮监听器
                refuse.setOnClickListener(listener);
                agree.setOnClickListener(listener);
                //签核状态隐藏
                signListView.setVisibility(View.GONE);
                signature.setVisibility(View.GONE);
                break;
            case 3:
                tableLayout.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                signListView.setVisibility(View.GONE);
                signature.setVisibility(View.GONE);
                break;
            case 4:
                tableLayout.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                mListView.setOnItemClickListener(itemListener);
                //签核状态可见
                signListView.setVisibility(View.VISIBLE);
                signature.setVisibility(View.VISIBLE);

                break;
            case 5:
                tableLayout.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                //签核状态可见
                signListView.setVisibility(View.VISIBLE);
                signature.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    private void initToolbar() {//设置uptoolbar
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar((Toolbar) findViewById(R.id.activity_toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves exactly like the back key, so it leaves without setting a result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 画面内容赋值
     */
    @Override
    public void refreshView(JSONObject jsonObject) {
        try {
            // Required parts are read with throwing getters; a missing one jumps to the catch at
            // the end, so views filled before that point keep their text and later ones stay
            // empty.
            JSONObject object = jsonObject.getJSONObject("visitorApplicationInfo");
            // optString returns an empty string for an absent key, so header fields show blank
            // instead of aborting the method.
            applicationCode = object.optString("applicationCode");
            num.setText(applicationCode);
            startTime.setText(object.optString("applicationStime"));
            endTime.setText(object.optString("applicationEtime"));
            reason.setText(object.optString("applicationContent"));
            // Name and phone are joined as name(phone); for name "A" and phone "1" the text is
            // "A(1)", and with both missing it is "()".
            receptionist.setText(object.optString("receptionistName") + "(" + object.optString("receptionistPhone") + ")");
            address.setText(object.optString("locationName"));
            BU.setText(object.optString("visitorUnit"));
            companyName.setText(object.optString("companyName"));
            //单据状态
            switch (object.optString("applicationStatus")) {
                case "0":
                    status.setText(getString(R.string.field_status_signing));
                    status.setTextColor(Color.parseColor("#3ad54c"));
                    break;
                case "1":
                    status.setText(getString(R.string.field_status_signing));
                    status.setTextColor(Color.parseColor("#3ad54c"));
                    break;
                case "2":
                    status.setText(getString(R.string.field_status_refuse));
                    status.setTextColor(Color.parseColor("#d60c0c"));
                    break;
                case "3":
                    status.setText(getString(R.string.field_status_reject));
                    status.setTextColor(Color.parseColor("#fb7f1b"));
                    break;
                case "4":
                    status.setText(getString(R.string.field_status_done));
                    status.setTextColor(Color.parseColor("#6b6b6b"));
                    break;
                case "5":
                    status.setText(getString(R.string.field_status_cancel));
                    status.setTextColor(Color.parseColor("#0eb2ac"));
                    break;
                default:
                    break;
            }

            // expiredFlag is read from the outer object, not from visitorApplicationInfo. Only
            // mode 1 shows either dialog, and the expired tip takes precedence over the status tip
            // below.
            if (jsonObject.optString("expiredFlag").equals("1") && flag == 1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.visitor_confirm_expired_tip)).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing YES leaves the screen through onBackPressed, so no result is
                        // set.
                        onBackPressed();
                    }
                });
                AlertDialog dialog = builder.show();
                // Only taps outside are blocked; the dialog itself is still cancelable, so the
                // back key can dismiss it without leaving the screen.
                dialog.setCanceledOnTouchOutside(false);
            } else if (!object.optString("applicationStatus").equals("4") && flag == 1) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.visitor_confirm_tip)).setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                });
                AlertDialog dialog = builder.show();
                dialog.setCanceledOnTouchOutside(false);
            }

            //访客详情;

            JSONArray visitorList = jsonObject.getJSONArray("visitorList");
            // The count is prefix text, the array length, then suffix text; three visitors give
            // prefix + "3" + suffix.
            count.setText(getString(R.string.visitor_confirm_alltogether) + visitorList.length() + getString(R.string.status_ren));
            List<Map<String, String>> data = new ArrayList<>();
            // Each visitor becomes a map of eight string keys; getString throws if any key is
            // absent, which ends the loop and leaves the visitor list without an adapter.
            for (int i = 0; i < visitorList.length(); i++) {
                JSONObject visitor = visitorList.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                map.put("visitorName", visitor.getString("visitorName"));
                map.put("visitorPhone", visitor.getString("visitorPhone"));
                map.put("identificationCardNumber", visitor.getString("identificationCardNumber"));
                map.put("visitorPicPath", visitor.getString("visitorPicPath"));
                map.put("eTagCode", visitor.getString("eTagCode"));
                map.put("status", visitor.getString("status"));
                map.put("identificationTypeId", visitor.getString("identificationTypeId"));
                map.put("licencePlateNumber", visitor.getString("licencePlateNumber"));
                data.add(map);
            }
            // The adapter also receives flag, so its rows can differ by mode.
            VisitorConfirmAdapter adapter = new VisitorConfirmAdapter(this, data, flag);
            mListView.setAdapter(adapter);
            //签核信息
            JSONArray signatureList = jsonObject.getJSONArray("signatureList");
            // With an empty list no adapter is set, so any adapter from an earlier refreshView
            // call stays in place.
            if (signatureList.length() > 0) {
                List<Map<String, String>> data4 = new ArrayList<>();
                for (int j = 0; j < signatureList.length(); j++) {
                    JSONObject signature = signatureList.getJSONObject(j);
                    Map<String, String> map = new HashMap<>();
                    map.put("staffName", signature.getString("staffName"));
                    map.put("signatureTime", signature.getString("signatureTime"));
                    map.put("signatureStatus", signature.getString("signatureStatus"));
                    map.put("comment", signature.getString("comment"));
                    data4.add(map);
                }
                MySignFieldcardManagerStatusAdapter signadapter = new MySignFieldcardManagerStatusAdapter(this, data4);
                signListView.setAdapter(signadapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached only in modes 1 and 4. It sends the binding screen a two-item list, application
     * code first and identity card number second.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {//传递参数给BindingActivity.class
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            @SuppressWarnings("unchecked")
            Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);
            ArrayList<String> data = new ArrayList<>();
            data.add(applicationCode);
            data.add(map.get("identificationCardNumber"));
            Intent intent = new Intent(VisitorConfirmActivity.this, BindingActivity.class);
            intent.putStringArrayListExtra("VisitorInfo", data);
            // The reply comes back through onActivityResult under BACK_FROM_BIND.
            startActivityForResult(intent, BACK_FROM_BIND);
            overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        }
    };

    /**
     * 同意或拒绝会话框按钮点击监听器
     **/
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons are told apart by view id; any other id reaches default and does nothing.
            switch (view.getId()) {
                case R.id.visitor_confirm_refuse:
                    final DialogForSignWaiting.Builder dialog1 = new DialogForSignWaiting.Builder(VisitorConfirmActivity.this);
                    dialog1.setCancelButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    }).setSubmitButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> data = new ArrayList<>();
                            ArrayList<String> code = new ArrayList<>();
                            code.add(applicationCode);
                            // Refuse sends "2"; setSignatureStatus turns this text into the
                            // integer signatureFlag.
                            data.add("2");
                            // The list is written as JSON array text, so a single code "A1"
                            // becomes ["A1"]; setSignatureStatus parses this text back into a
                            // JSONArray for applicationCodeArr.
                            data.add(new JSONArray(code).toString());
                            // Adding the comment makes the list three long, so setSignatureStatus
                            // includes a "comment" field.
                            data.add(dialog1.getComment());
                            if (mPresenter != null) {
                                setSignatureStatus(data);
                            }
                        }
                    });
                    dialog1.create().show();
                    break;
                case R.id.visitor_confirm_agree:
                    // Same flow as refuse; only the flag differs.
                    final DialogForSignWaiting.Builder dialog2 = new DialogForSignWaiting.Builder(VisitorConfirmActivity.this);
                    dialog2.setCancelButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    }).setSubmitButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ArrayList<String> data = new ArrayList<>();
                            ArrayList<String> code = new ArrayList<>();
                            code.add(applicationCode);
                            // Agree sends "1" as the signature flag.
                            data.add("1");
                            data.add(new JSONArray(code).toString());
                            data.add(dialog2.getComment());
                            if (mPresenter != null) {
                                setSignatureStatus(data);
                            }
                        }
                    });
                    dialog2.create().show();
                default:
                    break;
            }
        }
    };


    @Override
    public void setPresenter(GetVisitorApplication_Contract.Presenter presenter) {
        // Called from onCreate with a new presenter built on this activity.
        mPresenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass still receives every result before the filter below.
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent must be non-null even though nothing is read from it.
        if (requestCode == BACK_FROM_BIND && resultCode == RESULT_OK && data != null) {
            // Only mode 1 reloads; mode 4 also opens the binding screen but ignores its result.
            if (flag == 1) {
                try {
                    JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("VisitorApplicationDetail"));
                    // The code is read again from the launching intent's JSON, not from the field,
                    // and overwrites the field before the reload.
                    applicationCode = jsonObject.getJSONObject("visitorApplicationInfo").optString("applicationCode");
                    // An empty code, for example when the key is absent, skips the reload.
                    if (!applicationCode.isEmpty()) {
                        if (mPresenter != null) {
                            mPresenter.getData(applicationCode, 1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /***
     * 确认访客申请
     */
    public void setUpdateSucess() {
        Log.d(TAG, "-----------setUpdateSucess()-----------");
        // RESULT_OK tells the calling screen the status was updated; onBackPressed then closes
        // this one.
        setResult(RESULT_OK);
        onBackPressed();
    }

    /**
     * 发送网络请求 更新签核状态
     **/
    public void setSignatureStatus(final ArrayList<String> data) {
        Log.d(TAG, "-----------setSignatureStatus()-----------");
        // The loading indicator is switched off on every exit: the build failure below, request
        // failure, and any parsed or unparsed reply.
        setLoadingIndicator(true);
        // Both callback bodies post their work to this handler, so indicator and Toast calls run
        // on the main thread whichever thread calls back.
        Handler mainHandler = new Handler(this.getMainLooper());
        JSONObject jsonObjectJ = null;
        try {
            // The request starts from the object TokenJSONObject supplies; the fields below are
            // added on top of it.
            jsonObjectJ = new TokenJSONObject(this).getTokenVersionObject();
            // For data ["1", "[\"A1\"]", "ok"] the body gets signatureFlag 1, applicationCodeArr
            // ["A1"] and comment "ok"; item 0 must be numeric text.
            jsonObjectJ.put("signatureFlag", Integer.valueOf(data.get(0)));
            jsonObjectJ.put("applicationCodeArr", new JSONArray(data.get(1)));
            // A two-item list sends no comment field.
            if (data.size() > 2 ) {
                jsonObjectJ.put("comment", data.get(2));
            }
            Log.d(TAG, "访客状态上传信息 " + jsonObjectJ.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built, the user sees a retry message and no request is sent.
            setLoadingIndicator(false);
            Toast.makeText(this, getString(R.string.all_use_postData_fail) + getString(R.string.tryagain), Toast.LENGTH_LONG).show();
            return;
        }
        OkHttpUtil.getInstance().doPost("https://api.visitor-app.example/Staff_management_app/Home/Signature/updateVisitorSignatureStatus",
                jsonObjectJ, new OkHttpUtil.OkCallback() {
                    @Override
                    public void onFailure(Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingIndicator(false);
                                Toast.makeText(VisitorConfirmActivity.this, getString(R.string.all_use_postData_fail) + getString(R.string.tryagain), Toast.LENGTH_LONG).show();
                            }
                        });
                        // Logged directly on the callback's thread, outside the posted Runnable.
                        Log.e(TAG, "获取访客签核状态失败 " + e);
                    }

                    @Override
                    public void onResponse(final String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setLoadingIndicator(false);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A reply lacking "success" throws here and goes to the catch
                                    // below, with the indicator already off.
                                    if (jsonObject.getInt("success") == 1) {
                                        Log.d(TAG, "获取访客签核状态成功 " + result);
                                        JSONArray list = jsonObject.getJSONArray("updateResultInfo");
                                        StringBuilder message = new StringBuilder();
                                        // Each result entry adds label + code + message + "；", so
                                        // two entries produce two such segments in one Toast.
                                        for (int i = 0; i < list.length(); i++) {
                                            JSONObject status = list.getJSONObject(i);
                                            message.append(getString(R.string.application_list_fieldcard_id)).append(status.getString("applicationCode"))
                                                    .append(status.getString("updateMsg")).append("；");
                                        }
                                        Toast.makeText(VisitorConfirmActivity.this, message, Toast.LENGTH_SHORT).show();
                                        // Runs after the Toast is queued, so the message still
                                        // shows while the screen closes.
                                        setUpdateSucess();
                                    } else {
                                        Log.d(TAG, "获取访客签核状态失败 " + jsonObject.toString());
                                        // Any reply other than success 1 is handed to
                                        // NetworkSupplementUtils together with a refresh callback.
                                        NetworkSupplementUtils.HandlingExceptions(jsonObject, VisitorConfirmActivity.this,
                                                getString(R.string.all_use_postData_fail), new NetworkSupplementUtils.Refresh() {
                                                    @Override
                                                    public void refreshData() {
                                                        // The retry offered by the error handler resends
                                                        // the signature.
                                                        setSignatureStatus(data);
                                                    }
                                                });
                                    }
                                } catch (JSONException e) {
                                    // An unparsable reply only prints the trace; the screen stays
                                    // open with no message shown.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
    }
}
