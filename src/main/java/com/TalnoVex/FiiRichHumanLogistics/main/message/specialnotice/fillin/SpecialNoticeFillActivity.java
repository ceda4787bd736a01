/*
 * Lets the user answer a special-notice questionnaire and submit it. onCreate builds the presenter
 * and starts it; the presenter hands the questionnaire JSON to refreshView, which builds one
 * QuestionListItem per question and sets up the adapter. Answers live in the adapter's
 * questionRespItemArrayList, keyed by row position. Choice rows open
 * SpecialNoticeFillChooseActivity and get their answer back in onActivityResult, and position rows
 * fetch a location through LocationUtil once permissions are granted. Submit sends the answers in
 * row order with the note to upLoadData, and createSuccess closes the screen with RESULT_OK.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.specialnotice.fillin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyQuestionFillinAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionRespItem;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.LocationUtil;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialNoticeFillActivity extends MainApplication implements SpecialNoticeFillActivity_Contract.View, View.OnClickListener {

    private static final String TAG = "[FMP]" + SpecialNoticeFillActivity.class.getSimpleName();
    /**
     * Set through setPresenter in onCreate; start is guarded in case it is still null.
     */
    private SpecialNoticeFillActivity_Contract.Presenter mPresenter;
    private TextView specialAlarmTitle, specialAlarmContent;
    private ListViewForScroll questionnaireListview;
    private MyQuestionFillinAdapter adapter;
    /**
     * Rows are only appended in refreshView, so a second call would add the questions again.
     */
    private ArrayList<QuestionListItem> arrayList = new ArrayList<>();
    private EditText note;
    private MapView mapView;
    /**
     * Labels of the row last clicked; the choice or address result is written into whichever row
     * was clicked most recently.
     */
    private TextView positionText, chooseText;
    /**
     * One client for the whole activity, handed to each LocationUtil and stopped in onDestroy.
     */
    private LocationClient mLocationClient;
    private LocationUtil locationUtil;
    /**
     * Request code for the system settings screen opened after a permission is refused.
     * Coming back from settings checks the permissions again in onActivityResult.
     */
    private final int GPS_REQUEST_CODE = 12;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_special_notice_fill);
        mLocationClient = new LocationClient(getApplicationContext());
        // The map SDK is set up, with BD09LL coordinates, before any row's MapView reaches
        // LocationUtil.
        SDKInitializer.initialize(getApplicationContext());
        SDKInitializer.setCoordType(CoordType.BD09LL);
        setPresenter(new SpecialNoticeFillActivity_Presenter(this, this));
        initToolbar();
        TextView submit = (TextView) findViewById(R.id.special_notice_fillin_submit);
        specialAlarmTitle = (TextView) findViewById(R.id.special_notice_fillin_specialAlarmTitle);
        specialAlarmContent = (TextView) findViewById(R.id.special_notice_fillin_specialAlarmContent);
        questionnaireListview = (ListViewForScroll) findViewById(R.id.special_notice_fillin_questionnaireList);
        note = (EditText) findViewById(R.id.special_notice_fillin_note);

        submit.setOnClickListener(this);
        // refreshView writes to the fields found above, so the views are looked up before the
        // presenter starts.
        if (mPresenter != null) {
            mPresenter.start();
        }
    }


    @Override
    public void refreshView(JSONObject jsonObject) {
        try {
            specialAlarmTitle.setText(jsonObject.getString("specialAlarmTitle"));
            specialAlarmContent.setText(jsonObject.getString("specialAlarmContent"));
            JSONArray jsonArray = jsonObject.getJSONArray("specialAlarmQuestionnaireList");
            // With no questions, no adapter or listeners exist, and submit then does nothing.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = jsonArray.getJSONObject(i);
                    QuestionListItem item = new QuestionListItem();
                    item.questionId = object.getString("questionId");
                    item.questionName = object.getString("questionName");
                    item.questionType = object.getString("questionType");
                    item.placeholder = object.getString("placeholder");
                    item.isMultiFlag = object.getString("isMultiFlag");
                    JSONArray array = object.getJSONArray("selection");
                    // An empty selection array leaves item.selection unassigned.
                    if (array.length() > 0) {
                        ArrayList<Map<String, String>> list = new ArrayList<>();
                        for (int j = 0; j < array.length(); j++) {
                            Map<String, String> map = new HashMap<>();
                            JSONObject o = array.getJSONObject(j);
                            // Keys are renamed for the adapter, e.g. {"id":"3","value":"Yes"}
                            // becomes {num=3, name=Yes}.
                            map.put("num", o.getString("id"));
                            map.put("name", o.getString("value"));
                            list.add(map);
                        }
                        item.selection = list;
                    }
                    arrayList.add(item);
                }
                adapter = new MyQuestionFillinAdapter(this, arrayList);
                questionnaireListview.setAdapter(adapter);
                adapter.setOnChooseListener(new MyQuestionFillinAdapter.OnChooseListener() {
                    @Override
                    public void OnClick(final int position, final ArrayList<Map<String, String>> selection, String isMultiFlag, TextView textView, final String questionId, final String questionType) {
                        // Kept so onActivityResult can write the chosen text into this row's
                        // label.
                        chooseText = textView;
                        Intent intent = new Intent(SpecialNoticeFillActivity.this, SpecialNoticeFillChooseActivity.class);
                        intent.putExtra("selection", selection);
                        // position goes to the choose screen and back, so the answer lands on the
                        // same row.
                        intent.putExtra("position", position);
                        intent.putExtra("isMultiFlag", isMultiFlag);
                        intent.putExtra("questionId", questionId);
                        intent.putExtra("questionType", questionType);
                        // The row's current selections are sent so the choose screen can start
                        // from them (none before the row's first choice).
                        QuestionRespItem answered = adapter.questionRespItemArrayList.get(position);
                        intent.putExtra("questionSelectIdArr", answered == null ? new ArrayList<String>() : answered.getQuestionSelectIdArr());
                        // The request code is matched in onActivityResult; only RESULT_OK replies
                        // are used.
                        startActivityForResult(intent, flagConstants.Question_Choose);
                        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                    }
                });
                adapter.setOnPositionListener(new MyQuestionFillinAdapter.OnPositionListener() {
                    @Override
                    public void OnClick(final int position, MapView mapview, TextView text, final String questionId, final String questionType) {
                        // Each position click builds a fresh LocationUtil on that row's map,
                        // replacing any earlier one in the fields.
                        mapView = mapview;
                        positionText = text;
                        locationUtil = new LocationUtil(mLocationClient, mapView, SpecialNoticeFillActivity.this);
                        locationUtil.showCircle(false);
                        locationUtil.initMap();
                        locationUtil.setFirstlocate(true);
                        // Location is requested here at once if all permissions are held;
                        // otherwise it is requested from onRequestPermissionsResult once they are
                        // granted.
                        initPermissions();
                        locationUtil.setLocationCallBack(new LocationUtil.LocationCallBack() {
                            @Override
                            public void onSuccess(LatLng latLng, String address) {
                                positionText.setText(address);
                                QuestionRespItem item = new QuestionRespItem();
                                item.setQuestionId(questionId);
                                item.setQuestionType(questionType);
                                item.setQuestionVal(address);
                                item.setLat(latLng.latitude);
                                item.setLng(latLng.longitude);
                                adapter.questionRespItemArrayList.put(position, item);
                            }

                            @Override
                            public void onFail(String info) {
                                Toast.makeText(SpecialNoticeFillActivity.this, info, Toast.LENGTH_SHORT).show();
                                Log.d(TAG, info);
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void createSuccess(JSONObject jsonObject) {
        // Reports RESULT_OK to whichever activity started this one for a result, then closes the
        // screen.
        Toast.makeText(this, getString(R.string.special_notice_fii_success), Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void setPresenter(SpecialNoticeFillActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    public int getNewsGroupId() {
        // Integer.parseInt throws NumberFormatException when the "newsGroupId" extra is absent or
        // not a whole number.
        String newsGroupId = getIntent().getStringExtra("newsGroupId");
        return Integer.parseInt(newsGroupId);
    }

    public int getSpecialAlarmBtnId() {
        // Reads the "btnId" extra; it is parsed and fails the same way as in getNewsGroupId.
        String newsGroupId = getIntent().getStringExtra("btnId");
        return Integer.parseInt(newsGroupId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.special_notice_fillin_submit:
                // Walks rows 0 to getCount()-1 and skips rows with no answer. For example, 4 rows
                // answered at 0 and 2 give a two-element array in row order.
                JSONArray jsonArray = new JSONArray();
                // Nothing is sent, and no message is shown, when there is no adapter or no answer
                // yet.
                if (adapter != null && adapter.questionRespItemArrayList.size() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        if (adapter.questionRespItemArrayList.containsKey(i)) {
                            QuestionRespItem item = adapter.questionRespItemArrayList.get(i);
                            try {
                                jsonObject.put("questionId", item.getQuestionId());
                                jsonObject.put("questionType", item.getQuestionType());
                                jsonObject.put("questionVal", item.getQuestionVal());
                                jsonObject.put("questionSelectIdArr", new JSONArray(item.getQuestionSelectIdArr()));
                                jsonObject.put("lat", item.getLat());
                                jsonObject.put("lng", item.getLng());
                                jsonArray.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    mPresenter.upLoadData(jsonArray, note.getText().toString());
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the choose screen fill the answer; a cancelled choice leaves the previous
        // answer and label as they were. Coming back from the settings checks the permissions
        // again.
        if (requestCode == flagConstants.Question_Choose && resultCode == RESULT_OK) {
            // A missing position gives -1, which is stored but never submitted, since onClick only
            // reads keys from 0 upward.
            int position = data.getIntExtra("position", -1);
            QuestionRespItem item = new QuestionRespItem();
            item.setQuestionId(data.getStringExtra("questionId"));
            item.setQuestionType(data.getStringExtra("questionType"));
            item.setQuestionSelectIdArr(data.getStringArrayListExtra("questionSelectIdArr"));
            if (adapter != null) {
                // A new item replaces the row's earlier answer, so choosing again overwrites it
                // and does not merge.
                adapter.questionRespItemArrayList.put(position, item);
            }
            if (chooseText != null) {
                chooseText.setText(data.getStringExtra("chooseText"));
            }
            Log.d(TAG, "-------------onActivityResult--------------问卷内容-");
            item.LogData();
        } else if (requestCode == GPS_REQUEST_CODE) {
            // Only reached after a position row has created locationUtil, which initPermissions
            // relies on.
            initPermissions();
        }
    }

    /**
     * Requests only the permissions still missing, under request code 1, which
     * onRequestPermissionsResult matches. locationUtil must already exist, because the granted
     * path calls it directly.
     */
    private void initPermissions() {
        List<String> permissionList = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
        } else {
            locationUtil.requestLocation();
        }
    }

    @Override
    protected void onResume() {
        // The map exists only after a position row has been clicked, so lifecycle calls are
        // forwarded only then.
        if (mapView != null) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // One denied permission shows a dialog that cannot be dismissed. "No" closes the
                // screen, and "Settings" opens system settings, whose return rechecks the
                // permissions. Location is requested only when every result is granted.
                if (grantResults.length > 0) {
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.fieldcard_punch_notifyTitle)
                                    .setMessage(R.string.fieldcard_punch_gpsNotifyMsg)
                                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            finish();
                                        }
                                    })
                                    .setPositiveButton(R.string.attendance_setting, new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                            startActivityForResult(intent, GPS_REQUEST_CODE);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                    }
                    locationUtil.requestLocation();
                } else {
                    Toast.makeText(this, R.string.fieldcard_punch_wrong, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped, the map is destroyed and cleared, and then LocationUtil
        // is stopped.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (locationUtil != null) {
            locationUtil.stop();
        }
        super.onDestroy();
    }
}
