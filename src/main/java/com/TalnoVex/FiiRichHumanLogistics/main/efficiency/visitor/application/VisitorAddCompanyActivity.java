/*
 * Lets the user pick a company by typing part of its name and returns the chosen company to the
 * calling screen. The company list is read once from the stored default-application JSON. onCreate
 * parses that JSON into object, and then each edit of the search box calls searchCompany, which
 * builds a new list adapter from the matching entries. Tapping a row sends back the company name
 * and its area list, as JSON array text, with RESULT_OK and closes the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorCompanyAdapter;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorAddCompanyActivity extends MainApplication {
    private MyVisitorCompanyAdapter adapter;
    /**
     * Parsed stored default info, whose companyList array is what searchCompany filters. It stays
     * null when nothing is stored or the stored text fails to parse.
     */
    private JSONObject object;
    private ListView listView;
    /**
     * Shown only when a non-empty search matches no company.
     */
    private TextView tip;
    private static final String TAG = "[FMP]" + VisitorApplicationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_add_company);
        //拿到公司列表
        if(!PreferencesUtil.getApplicationDefaultInfo(this).isEmpty()){
            try {
                object = new JSONObject(PreferencesUtil.getApplicationDefaultInfo(this));
                Log.d(TAG, "-----------object()-----------"+object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        initToolbar();
        EditText search = (EditText) findViewById(R.id.visitor_add_company_locationName);
        listView = (ListView) findViewById(R.id.visitor_add_company_listview);
        tip = (TextView) findViewById(R.id.visitor_add_company_tip);
        // Only afterTextChanged does any work, so each keystroke or deletion runs a full new
        // search over every company.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchCompany(s.toString());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are the maps built in searchCompany, so the keys read here
                // are exactly the ones stored there.
                Map<String,String> map = (Map<String, String>) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("cmpSimplifiedName",map.get("cmpSimplifiedName"));
                // areaList is passed on as the JSON text of the company's area array, and the
                // caller parses it back into area names.
                intent.putExtra("areaList",map.get("areaList"));
                setResult(RESULT_OK,intent);
                // Going back after setResult finishes this screen and delivers the result to the
                // caller's onActivityResult.
                onBackPressed();
            }
        });
    }
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Matches by plain, case-sensitive substring. When the default locale is exactly zh_CN it
     * matches against the simplified name, and otherwise against the traditional name. For
     * example, with locale zh_TW the traditional name is stored under the cmpSimplifiedName key,
     * so the adapter and the caller always read one key whatever the language. An empty search
     * matches nothing, which empties the list.
     */
    private void  searchCompany(String search){
        try {
            String language = Locale.getDefault().toString();
            JSONArray array = object.getJSONArray("companyList");
            Log.d(TAG, "-----------searchCompany()-----------"+array);
            List<Map<String,String>> list = new ArrayList<>();
            // With an empty companyList, neither the adapter nor the tip is touched.
            if(array.length() > 0 ) {
                for (int i = 0; i < array.length(); i++) {
                    Map<String,String> map;
                    if (language.equals("zh_CN")) {
                        JSONObject json = array.getJSONObject(i);
                        if (json.getString("cmpSimplifiedName").contains(search) && !search.isEmpty()) {
                            map = new HashMap<>();
                            map.put("cmpSimplifiedName", json.getString("cmpSimplifiedName"));
                            map.put("cmpId", json.getString("cmpId"));
                            map.put("areaList", json.getJSONArray("areaList").toString());
                            list.add(map);
                        }
                    } else {
                        JSONObject json = array.getJSONObject(i);
                        if (json.getString("cmpTraditionalName").contains(search) && !search.isEmpty()) {
                            map = new HashMap<>();
                            map.put("cmpId", json.getString("cmpId"));
                            map.put("cmpSimplifiedName", json.getString("cmpTraditionalName"));
                            map.put("areaList", json.getJSONArray("areaList").toString());
                            list.add(map);
                        }
                    }
                }
                // An empty search gives an empty list but keeps the tip hidden, so clearing the
                // box does not show the no-match tip.
                if (list.size()==0 && !search.isEmpty()){
                    tip.setVisibility(View.VISIBLE);
                }else{
                    tip.setVisibility(View.GONE);
                }
                Log.d(TAG, "-----------searchCompany()-----------"+list);
                // A new adapter is built for each search, and the item click listener reads
                // whichever adapter is current.
                adapter = new MyVisitorCompanyAdapter(this,list);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
