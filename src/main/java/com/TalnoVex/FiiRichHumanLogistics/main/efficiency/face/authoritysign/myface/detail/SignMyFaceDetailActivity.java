/*
 * Shows one face-photo signature application and lets the viewer agree to it or refuse it.
 * onCreate installs a presenter, builds the views, then asks the presenter for the detail of the
 * application code passed in the intent. The presenter calls back setApplicationDetail to fill the
 * staff fields, the before and after photos and the signing history. Agree and refuse each open a
 * comment dialog whose submit sends a status update through the presenter. On success,
 * updateFaceSignatureStatusSucess reports RESULT_OK and leaves the screen. The applicationCode
 * field is shared by the initial load and both submit handlers.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.authoritysign.myface.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardManagerStatusAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignMyFaceDetailActivity extends MainApplication implements SignMyFaceDetailActivity_Contract.View {
    /**
     * Set only through setPresenter, which onCreate calls before anything else; every call site
     * still checks it for null before use.
     */
    private SignMyFaceDetailActivity_Contract.Presenter mPresenter;
    private final static String TAG= "[FMP]" + SignMyFaceDetailActivity.class.getSimpleName();

    private TextView staffId;
    private TextView staffName;
    private TextView BU;
    private TextView applicationtime;
    private ImageView before;
    private ImageView after;
    private ListViewForScroll signlistView;

    /**
     * Starts empty and is replaced in onCreate by the intent extra; getStringExtra gives null when
     * the extra is absent, and that null is what gets sent.
     */
    private String applicationCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sign_myface_detail);

        // The presenter must exist before the detail request below, because that request goes
        // through mPresenter; this activity is passed both as the context and as the view.
        setPresenter(new SignMyFaceDetailActivity_Presenter(SignMyFaceDetailActivity.this,this));
        initView();
        // The same code is reused later by both submit handlers, so the update always targets the
        // application that was loaded here.
        applicationCode = getIntent().getStringExtra("applicationCode");
        if (mPresenter != null) {
            mPresenter.getApplicationDetail(applicationCode);
        }
    }

    private void initView() {
        initToolbar();
        staffId = (TextView) findViewById(R.id.face_myface_detail_staffId);
        staffName = (TextView) findViewById(R.id.face_myface_detail_name);
        BU = (TextView) findViewById(R.id.face_myface_detail_BU);
        applicationtime = (TextView) findViewById(R.id.face_myface_detail_applicationtime);
        before = (ImageView) findViewById(R.id.face_myface_detail_photo_before);
        after = (ImageView) findViewById(R.id.face_myface_detail_photo_after);
        // The buttons are kept as locals because only their click listeners matter after setup;
        // one shared listener tells them apart by view id.
        Button refuse = (Button) findViewById(R.id.face_myface_detail_refuse);
        Button agree = (Button) findViewById(R.id.face_myface_detail_agree);
        TableLayout table = (TableLayout)findViewById(R.id.face_myface_detail_table);
        TextView tv_sign = (TextView)findViewById(R.id.face_myface_detail_sign);
        signlistView = (ListViewForScroll)findViewById(R.id.face_myface_detail_sign_listview);

        refuse.setOnClickListener(listener);
        agree.setOnClickListener(listener);

        // signature type 1 shows the signing history instead of the agree/refuse table
        int signatureType = getIntent().getIntExtra("signatureType",0);
        // Any value other than 1, including the default 0 when the extra is missing, shows the
        // agree/refuse table and hides the history list and its label.
        if (signatureType == 1) {
            table.setVisibility(View.GONE);
            tv_sign.setVisibility(View.VISIBLE);
            signlistView.setVisibility(View.VISIBLE);
        }else {
            table.setVisibility(View.VISIBLE);
            tv_sign.setVisibility(View.GONE);
            signlistView.setVisibility(View.GONE);
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        // The toolbar becomes the action bar with an empty title and an up arrow; the arrow
        // arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setApplicationDetail(JSONObject json) {
        try {
            JSONObject pInfo = json.getJSONObject("facePicSignatureInfo");
            staffId.setText(pInfo.getString("staffId"));
            staffName.setText(pInfo.getString("staffName"));
            BU.setText(pInfo.getString("orgName"));
            applicationtime.setText(pInfo.getString("applicationTime"));
            // An empty path sets the placeholder drawable directly instead of starting a load. A
            // non-empty path is loaded with that same drawable shown while loading and on error;
            // fit waits for the view's measured size and centerCrop fills it.
            if (!pInfo.getString("oldFacePicPath").isEmpty()){
                Picasso.with(this)
                        .load(pInfo.getString("oldFacePicPath"))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.visitor_band_head_bg)
                        .error(R.drawable.visitor_band_head_bg)
                        .into(before);
            }else {
                before.setImageResource(R.drawable.visitor_band_head_bg);
            }
            if (!pInfo.getString("newFacePicPath").isEmpty()){
                Picasso.with(this)
                        .load(pInfo.getString("newFacePicPath"))
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.visitor_band_head_bg)
                        .error(R.drawable.visitor_band_head_bg)
                        .into(after);
            }else {
                after.setImageResource(R.drawable.visitor_band_head_bg);
            }


            // Each history entry becomes a map under the same four key names as the JSON, and the
            // list is handed to the adapter. An empty array leaves the list view without an
            // adapter, so no history rows appear.
            JSONArray jsonArray = json.getJSONArray("signatureList");
            if (jsonArray.length() > 0) {
                List<Map<String, String>> listData = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                    Map<String,String> map = new HashMap<>();
                    map.put("staffName",jsonObject2.getString("staffName"));
                    map.put("signatureTime",jsonObject2.getString("signatureTime"));
                    map.put("signatureStatus",jsonObject2.getString("signatureStatus"));
                    map.put("comment",jsonObject2.getString("comment"));
                    listData.add(map);
                }
                MySignFieldcardManagerStatusAdapter adapter = new MySignFieldcardManagerStatusAdapter(this, listData);
                signlistView.setAdapter(adapter);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both buttons; the refuse branch sends flag 2 and the agree branch sends flag 1,
     * otherwise the two branches are identical.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.face_myface_detail_refuse:
                    DialogForSignWaiting.Builder dialog1 = new DialogForSignWaiting.Builder(SignMyFaceDetailActivity.this);
                    // The cancel handler does nothing in this code.
                    dialog1.setCancelButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                            .setSubmitButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The presenter takes an array of codes, so the single current
                                    // code is wrapped in a one-element list, for example ["A1"].
                                    // The comment is read from the dialog at submit time, so it
                                    // reflects what was typed.
                                    ArrayList<String> applicationcode = new ArrayList<>();
                                    applicationcode.add(applicationCode);
                                    if (mPresenter != null) {
                                        mPresenter.updateFaceSignatureStatus(2,applicationcode,dialog1.getComment());
                                    }

                                }
                            });
                    dialog1.create().show();
                    break;
                case R.id.face_myface_detail_agree:
                    DialogForSignWaiting.Builder dialog2 = new DialogForSignWaiting.Builder(SignMyFaceDetailActivity.this);
                    dialog2.setCancelButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                            .setSubmitButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same as the refuse branch, except for flag 1.
                                    ArrayList<String> applicationcode = new ArrayList<>();
                                    applicationcode.add(applicationCode);
                                    if (mPresenter != null) {
                                        mPresenter.updateFaceSignatureStatus(1,applicationcode,dialog2.getComment());
                                    }

                                }
                            });
                    dialog2.create().show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void updateFaceSignatureStatusSucess(JSONObject json) {
        Log.d(TAG,"-----------updateFaceSignatureStatusSucess()-----------");
        try {
            Toast.makeText(this,json.getString("reason"),Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    @Override
    public void setPresenter(SignMyFaceDetailActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }
}
