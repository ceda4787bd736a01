/*
 * Lets the user choose face-recognition cameras from a list passed in by the caller, and returns
 * the chosen ids with their display names. onCreate parses the "faceCameraList" extra into
 * jsonArray and reads the already chosen ids from "opCameraCodeArr". It then sets the labels for
 * either attendance clocking or access control and builds the list through initView. Each text
 * change re-filters the list through searchCompany, which rebuilds the adapter; before every
 * rebuild the adapter's cameraList is copied into opCameraCodeArr so choices survive filtering.
 * Submit maps the chosen ids to names and finishes with RESULT_OK.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFaceAddCameraAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.VisitorApplicationActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAddCameraActivity extends AppCompatActivity {
    private static final String TAG = "[FMP]"+VisitorApplicationActivity.class.getSimpleName();
    /**
     * Ids of the chosen cameras; replaced by the intent extra in onCreate and later by the
     * adapter's cameraList, and handed to every new adapter.
     */
    private ArrayList<String> opCameraCodeArr =new ArrayList<>();
    private MyFaceAddCameraAdapter addCameraAdapter;
    private ListView listView;
    private TextView tip;
    /**
     * Camera entries read for cameraId, cameraSimplifiedName and cameraTraditionalName; stays null
     * when the extra is empty or fails to parse, and then no list is built.
     */
    private JSONArray jsonArray;
    /**
     * Captured once per instance; only the exact string "zh_CN" selects simplified names, and any
     * other locale, such as "zh_TW" or "en_US", selects traditional ones.
     */
    String language = Locale.getDefault().toString();
    /**
     * Toast text shown when submitting with nothing chosen; set per mode in onCreate.
     */
    private String noDataTip ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_add_company);
        // The extra is a JSON object whose "faceCameraList" key holds the array; an empty string
        // skips parsing and leaves jsonArray null.
        if (!this.getIntent().getStringExtra("faceCameraList").isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("faceCameraList"));
                jsonArray = jsonObject.getJSONArray("faceCameraList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        opCameraCodeArr = this.getIntent().getStringArrayListExtra("opCameraCodeArr");
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView title = (TextView)findViewById(R.id.activity_toolbar_title);
        TextView submit = (TextView)findViewById(R.id.visitor_add_company_submit);
        submit.setVisibility(View.VISIBLE);
        TextView tips = (TextView)findViewById(R.id.visitor_add_company_title);
        tip = (TextView) findViewById(R.id.visitor_add_company_tip);

        EditText editText = (EditText)findViewById(R.id.visitor_add_company_locationName);

        // Only a ClockFlag of 1 gives attendance texts; any other value, including the default 0
        // when the extra is absent, gives access-control texts.
        if (this.getIntent().getIntExtra("ClockFlag",0) == 1) {
            title.setText(getString(R.string.efficiency_attendance));
            tips.setText(getString(R.string.attendance_clock));
            tip.setText(getString(R.string.attendance_clock_search_tip));
            noDataTip = getString(R.string.attendance_clock_nodata_tip);
            editText.setHint(getString(R.string.attendance_clock_search_hint));
        } else {
            title.setText(getString(R.string.accessControl));
            tips.setText(getString(R.string.accessControl_clock));
            tip.setText(getString(R.string.accessControl_clock_search_tip));
            noDataTip = getString(R.string.face_accesscontrol_tip1);
            editText.setHint(getString(R.string.accessControl_clock_search_hint));
        }
        listView = (ListView) findViewById(R.id.visitor_add_company_listview);
        // Must run after listView and tip are assigned, because initView uses both.
        initView();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including clearing the field; an empty string matches every
                // name since contains("") is true.
                searchCompany(s.toString());
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is null when no cameras were loaded, and then the ids from the
                // intent are used unchanged.
                if (addCameraAdapter != null) {
                    opCameraCodeArr = addCameraAdapter.cameraList;
                }
                int length = opCameraCodeArr.size();
                if (length == 0) {
                    Toast.makeText(FaceAddCameraActivity.this, noDataTip, Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> cameraNameList = new ArrayList<>();
                    try {
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Names are collected in jsonArray order, not selection order. Chosen
                            // ids ["B","A"] with entries A then B give the names of A then B. An
                            // id with no matching entry gets no name, so the two returned lists
                            // can differ in length.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (opCameraCodeArr.contains(obj.getString("cameraId"))) {
                                    if(language.equals("zh_CN")){
                                        cameraNameList.add(obj.getString("cameraSimplifiedName"));
                                    } else {
                                        cameraNameList.add(obj.getString("cameraTraditionalName"));
                                    }
                                }
                            }
                        }

                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("opCameraCodeArr", opCameraCodeArr);
                        intent.putStringArrayListExtra("cameraNameList", cameraNameList);
                        FaceAddCameraActivity.this.setResult(RESULT_OK, intent);
                        // Called after setResult so the caller receives the result when this
                        // screen finishes.
                        FaceAddCameraActivity.this.onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate acts as back without setting a result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a row for every camera. Both locales store the shown name under the
     * "cameraSimplifiedName" key, so the adapter reads a single key. The tip is hidden and the
     * adapter created only when the array has entries.
     */
    private void initView() {
        try {
            Log.d(TAG,"-----------initView()-----------"+jsonArray);
            List<Map<String,String>> data = new ArrayList<Map<String, String>>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if(language.equals("zh_CN")){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("cameraSimplifiedName", obj.getString("cameraSimplifiedName"));
                        map.put("cameraId", obj.getString("cameraId"));
                        data.add(map);
                    } else {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("cameraId", obj.getString("cameraId"));
                        // The traditional name goes under the simplified key on purpose, matching
                        // the row format above.
                        map.put("cameraSimplifiedName", obj.getString("cameraTraditionalName"));
                        data.add(map);
                    }
                }
                tip.setVisibility(View.GONE);
                Log.d(TAG,"-----------searchCompany()-----------"+data);
                addCameraAdapter = new MyFaceAddCameraAdapter(FaceAddCameraActivity.this, data,opCameraCodeArr);
                listView.setAdapter(addCameraAdapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters by case-sensitive substring on the locale's name. A title "Gate" keeps "Gate 2" but
     * drops "gate 3".
     */
    private void searchCompany(String title) {
        // Saves the current choices before the adapter is replaced; without this, ticks made since
        // the last rebuild would be lost.
        if (addCameraAdapter != null) {
            opCameraCodeArr = addCameraAdapter.cameraList;
        }
        try {
            Log.d(TAG,"-----------searchCompany()-----------"+jsonArray);
            List<Map<String,String>> data = new ArrayList<Map<String, String>>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if(language.equals("zh_CN")){
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("cameraSimplifiedName").contains(title)) {
                            Map<String,String> map = new HashMap<String, String>();
                            map.put("cameraSimplifiedName", obj.getString("cameraSimplifiedName"));
                            map.put("cameraId", obj.getString("cameraId"));
                            data.add(map);
                        }
                    } else {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj.getString("cameraTraditionalName").contains(title)) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("cameraId", obj.getString("cameraId"));
                            map.put("cameraSimplifiedName", obj.getString("cameraTraditionalName"));
                            data.add(map);
                        }
                    }
                }
                // The no-match tip appears only for a non-empty filter with zero matches; an empty
                // filter lists every camera.
                if (data.size() == 0 && !title.isEmpty()) {
                    tip.setVisibility(View.VISIBLE);
                } else {
                    tip.setVisibility(View.GONE);
                }
                Log.d(TAG,"-----------searchCompany()-----------"+data);
                // The new adapter gets the saved ids, so cameras chosen earlier stay chosen even
                // if they were hidden by an earlier filter.
                addCameraAdapter = new MyFaceAddCameraAdapter(FaceAddCameraActivity.this, data,opCameraCodeArr);
                listView.setAdapter(addCameraAdapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
