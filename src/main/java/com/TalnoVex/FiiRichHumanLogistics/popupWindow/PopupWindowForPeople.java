/*
 * Builds and shows a filter panel for the people efficiency screen, where the user picks units, a
 * quick date mode or a custom date range, and a class group. The constructor restores the last
 * saved filter from shared preferences into lastConditions and into the shared groups and
 * locationIds lists. getPopupWindow then inflates the panel, fills the unit grid through
 * getBuInfo, restores each control from lastConditions and wires the handlers. Submit sends the
 * chosen conditions to the owning activity's getGroupList and saves them as JSON for the next
 * instance. Refresh requests an unfiltered list and clears the saved filter.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPopupGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.FEPeopleActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The panel the user sees is a separate PopupWindow held in window; none of the methods below show
 * this instance itself, which only carries the state and the handlers.
 */
public class PopupWindowForPeople extends PopupWindow{
    private static final String TAG = "[FMP]" + PopupWindowForPeople.class.getSimpleName();
    private FEPeopleActivity mActivity;
    private Activity mContext;
    private SharedPreferences sp;
    private WindowManager.LayoutParams lp;
    /**
     * conditions is rebuilt on each submit. lastConditions holds only the saved values that passed
     * the constructor's checks, and it stays null when no filter was saved.
     */
    private Map<String,Object> conditions,lastConditions;
    private PopupWindow window;
    private MyPopupGridviewAdapter buAdapter,locationAdapter;
    private ArrayList<String> groups;
    /**
     * locations is sent as the location filter. locationIds holds ids restored from the saved
     * filter and is written back under the locationIds key on submit.
     */
    private ArrayList<Integer> locations,locationIds;
    /**
     * quickTime is the date mode sent as dateMode (0, 2 or 3). classId starts from the staff's
     * class split time and is overwritten by the class radio group.
     */
    private int quickTime,classId;
    /**
     * start and end stay null unless a custom range is restored or picked; choosing any quick date
     * mode resets both to null.
     */
    private String start,end;

    public PopupWindowForPeople(FEPeopleActivity context) {
        super(context);
        Log.d(TAG, "-----------init()-----------");
        mActivity = context;
        mContext = mActivity;
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        groups = new ArrayList<>();
        locations = new ArrayList<>();
        locationIds = new ArrayList<>();
        // An empty saved string, which refresh writes, means there is no previous filter, so
        // lastConditions stays null and every control keeps its default.
        if (!sp.getString("peopleFilterInfo","").isEmpty()){
            try {
                lastConditions = new LinkedHashMap<>();
                JSONObject lastCondition = new JSONObject(sp.getString("peopleFilterInfo", ""));
                // org.json's getJSONArray, getInt and getString throw JSONException for a missing
                // key, so one absent key ends parsing at that point and keeps whatever was already
                // put into lastConditions.
                if(lastCondition.getJSONArray("filterOrgCodeArray") != null){
                    for (int i = 0; i < lastCondition.getJSONArray("filterOrgCodeArray").length(); i++) {
                        groups.add(lastCondition.getJSONArray("filterOrgCodeArray").getString(i));
                    }
                    lastConditions.put("filterOrgCodeArray",groups);
                }
                if(lastCondition.getJSONArray("filterLocationIdArray") != null){
                    for (int i = 0; i < lastCondition.getJSONArray("filterLocationIdArray").length(); i++) {
                        locationIds.add(lastCondition.getJSONArray("filterLocationIdArray").getInt(i));
                    }
                    lastConditions.put("filterLocationIdArray",locationIds);
                }
                // Zero values are left out, so a saved dateMode or classGroupId of 0 restores no
                // radio button.
                if(lastCondition.getInt("dateMode") != 0){
                    lastConditions.put("dateMode",lastCondition.getInt("dateMode"));
                }
                // The range is restored only when both ends are present; the text null counts as a
                // missing date.
                if(!lastCondition.getString("sDate").equals("null") && !lastCondition.getString("eDate").equals("null")){
                    lastConditions.put("sDate",lastCondition.getString("sDate"));
                    lastConditions.put("eDate",lastCondition.getString("eDate"));
                }
                if(lastCondition.getInt("classGroupId") != 0){
                    lastConditions.put("classGroupId",lastCondition.getInt("classGroupId"));
                }
                Log.d(TAG, "人员页面上级传递信息 "+lastConditions.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void getPopupWindow(final View v, int currentLevel) {
        Log.d(TAG, "-----------getPopupWindow()-----------");
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_people_popupwindow,null);
        // The panel is full width and as tall as its content. The content has not been measured
        // yet, so the logged height is 0.
        window = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.d(TAG, "getPopupWindow(): height: "+window.getContentView().getMeasuredHeight());
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        // The panel is focusable and outside touches are disabled, so tapping outside does not
        // close it.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.animTranslate);
        // lp is the activity window's own attributes object; it is changed below to dim the screen
        // and changed back in onDismiss.
        lp = mContext.getWindow().getAttributes();
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal undoes the dim and then drops both activity references, so this
                // instance cannot show the panel again or reach the activity afterwards. Cancel,
                // refresh and submit all end with dismiss.
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mActivity = null;
                mContext = null;
            }
        });
        int menuHeight = 0;
        TypedValue tv = new TypedValue();
        // The panel's top sits 1.4 action-bar heights below the top of the screen. For example, an
        // action bar that resolves to 168 px gives a y offset of (int) 235.2 = 235. If the theme
        // has no actionBarSize, the offset is 0.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            menuHeight = TypedValue.complexToDimensionPixelSize(tv.data, mContext.getResources().getDisplayMetrics());
        }
        window.showAtLocation(v, Gravity.TOP, 0, (int) (menuHeight * 1.4));
        // Dimming is applied after the panel is shown; alpha 0.6 together with FLAG_DIM_BEHIND
        // darkens the activity behind it.
        lp.alpha=0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();
        JSONArray jsonArray = null;
        try {
            JSONObject account = new JSONObject(sp.getString("loginInfo",""));
            JSONObject staff = new JSONObject(account.getString("staffInfo"));
            // The default class group comes from the staff's classSplitTime through TimeUtil and
            // is used on submit unless the class radio group changes it.
            classId = TimeUtil.compareClassSplitTime(staff.getString("classSplitTime"));

            //按当前用户层级取对应层级的单位信息
            JSONArray roleInfo = new JSONArray(account.getString("groupInfo"));
            Log.d(TAG, "用户层级："+currentLevel);
            // groupInfo holds one array of units per level, picked by roleLevel minus
            // currentLevel; for example, roleLevel 3 and currentLevel 1 select index 2. A bad
            // index or a missing key throws, which leaves jsonArray null and the unit grid without
            // an adapter.
            jsonArray = roleInfo.getJSONArray(sp.getInt("roleLevel",0) - currentLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GridView buGridView = (GridView)convertView.findViewById(R.id.people_popup_gridView1);
        //将单位信息铺入popupWindow
        if(jsonArray != null)getBuInfo(buGridView,jsonArray);
        buGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView code = (TextView) view.findViewById(R.id.gridview_code);
                String orgCode = code.getText().toString();
                Button button = (Button) view.findViewById(R.id.gridview_text);
                String orgName = button.getText().toString();
                // Each tap flips the unit's chosen flag in buAdapter and adds or removes its code
                // in groups, so groups follows the grid's selection. The code is read from the
                // item's gridview_code text, and the name is only logged.
                if(buAdapter.getChose(position)){
                    buAdapter.setChose(position,false);
                    int index = groups.indexOf(orgCode);
                    groups.remove(index);
                }
                else{
                    buAdapter.setChose(position,true);
                    groups.add(orgCode);
                    Log.d(TAG, "单位所选："+groups +orgName);
                }
            }
        });
        //去除地区选择模块的布局
        LinearLayout layout2 = (LinearLayout)convertView.findViewById(R.id.people_popup_layout2);
        layout2.setVisibility(View.GONE);

        //选择日期模块
        RelativeLayout selectTime = (RelativeLayout)convertView.findViewById(R.id.people_popup_selectTime);
        final TextView startTime = (TextView)convertView.findViewById(R.id.people_popup_startTime);
        final TextView endTime = (TextView)convertView.findViewById(R.id.people_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);
        final RadioGroup radioGroup1 = (RadioGroup)convertView.findViewById(R.id.people_popup_radioGroup1);
        // Saved dates fill the labels together with start and end, so submit resends the same
        // range unless the user changes it.
        if(lastConditions != null && lastConditions.get("sDate") != null && lastConditions.get("eDate") != null){
            startTime.setText(lastConditions.get("sDate").toString());
            endTime.setText(lastConditions.get("eDate").toString());
            start = startTime.getText().toString();
            end = endTime.getText().toString();
        }
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The calendar popup is anchored to the same view v that was passed into
                // getPopupWindow.
                PopupWindowForCalendar calendar = new PopupWindowForCalendar(mContext,false);//选择日期
                calendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String start, String end) {
                        startTime.setText(start);
                        endTime.setText(end);
                        // The qualified this is needed because the callback's parameters are also
                        // named start and end; a bare assignment would change only the parameters.
                        PopupWindowForPeople.this.start = startTime.getText().toString();
                        PopupWindowForPeople.this.end = endTime.getText().toString();
                    }
                });
                calendar.getPopupWindow(v,false,false);
            }
        });
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each quick mode clears any custom range and resets its labels. Buttons 1_1, 1_3
                // and 1_2 set quickTime to 0, 3 and 2.
                switch (checkedId){
                    case R.id.people_popup_radioButton1_1:
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 0;
                        break;
                    case R.id.people_popup_radioButton1_3:
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 3;
                        break;
                    case R.id.people_popup_radioButton1_2:
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 2;
                        break;
                }
                Log.d(TAG, "时间模式："+quickTime);
            }
        });
        // A saved dateMode takes priority over saved dates. The date labels are reset to
        // placeholders and only the quick-time radio button is restored; its
        // listener, set above, takes the restored choice.
        if(lastConditions != null && lastConditions.get("dateMode") != null){
            startTime.setText(R.string.popup_startTime);
            endTime.setText(R.string.popup_endTime);
            // equals(2) matches because the getInt values were boxed as Integer when they were put
            // into lastConditions.
            if(lastConditions.get("dateMode").equals(2)) radioGroup1.check(R.id.people_popup_radioButton1_2);
            else if(lastConditions.get("dateMode").equals(3)) radioGroup1.check(R.id.people_popup_radioButton1_3);
        }


        RadioGroup radioGroup2 = (RadioGroup)convertView.findViewById(R.id.people_popup_radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.people_popup_radioButton2_1:
                        // Only the two class buttons change classId; the default from TimeUtil
                        // stays until one of them is chosen.
                        classId = 1;
                        break;
                    case R.id.people_popup_radioButton2_2:
                        classId = 2;
                        break;
                }
                Log.d(TAG, "班别选择："+classId);
            }
        });
        // check() fires the listener registered above, which sets classId from the restored value;
        // registering the listener first is what makes the restore take effect.
        if(lastConditions != null && lastConditions.get("classGroupId") != null){
            if(lastConditions.get("classGroupId").equals(1)) radioGroup2.check(R.id.people_popup_radioButton2_1);
            else if(lastConditions.get("classGroupId").equals(2)) radioGroup2.check(R.id.people_popup_radioButton2_2);
        }
        final Button cancel = (Button)convertView.findViewById(R.id.people_popup_cancel);
        final Button refresh = (Button)convertView.findViewById(R.id.people_popup_refresh);
        final Button submit = (Button)convertView.findViewById(R.id.people_popup_submit);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is called before dismiss because onDismiss sets mActivity to null.
                // A null conditions map asks getGroupList for the unfiltered list.
                mActivity.setLoadingIndicator(true);
                mActivity.getGroupList(null);
                window.dismiss();
                // All units are marked chosen in the grid, and the empty saved string makes the
                // next constructor skip restoring.
                if (buAdapter != null) buAdapter.setAllChose();
                sp.edit().putString("peopleFilterInfo","").apply();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // groups and locations go into the map as the live lists, not as copies.
                    conditions = new LinkedHashMap<>();
                    conditions.put("filterOrgCodeArray",groups);
                    conditions.put("filterLocationIdArray",locations);
                    conditions.put("dateMode",quickTime);
                    conditions.put("sDate",start);
                    conditions.put("eDate",end);
                    conditions.put("classGroupId",classId);
                    Log.d(TAG, "人员页面更新上传信息 "+conditions.toString());
                    mActivity.setLoadingIndicator(true);
                    mActivity.getGroupList(conditions);
                    // locationIds is added only after the request has been made, so it appears in
                    // the saved JSON. The constructor reads back filterOrgCodeArray,
                    // filterLocationIdArray, dateMode, sDate, eDate and classGroupId.
                    conditions.put("locationIds",locationIds);
                    // The saved text is the map's JSON form. The constructor parses it back
                    // as JSON.
                    sp.edit().putString("peopleFilterInfo",new JSONObject(conditions).toString()).apply();
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //将从account提取的单位信息铺入窗口
    private void getBuInfo(GridView gridView,JSONArray buInfo) {
        Log.d(TAG, "-----------getBuInfo()-----------");
        final ArrayList<Map<String,String>> data = new ArrayList<>();
        Map<String,String> map;
        try {
            Log.d(TAG, "单位所用：");
            // Each unit becomes an id, code and name map in array order, so grid positions match
            // the indexes in buInfo.
            for (int i = 0; i < buInfo.length(); i++) {
                JSONObject lastGroups = buInfo.getJSONObject(i);
                Log.d(TAG, i + "："+ lastGroups);
                map = new LinkedHashMap<>();
                map.put("id",lastGroups.getString("orgId"));
                map.put("code",lastGroups.getString("orgCode"));
                map.put("name",lastGroups.getString("orgName"));
                data.add(map);
            }
            buAdapter = new MyPopupGridviewAdapter(mContext.getApplicationContext(),data);
            // With no saved codes, every unit is chosen and groups is filled with all codes.
            // Otherwise only units whose code is already in groups are marked; for example, codes
            // A, B and C with a saved [B] mark only position 1.
            if (groups.isEmpty()) {
                for (int i = 0; i < data.size(); i++) {
                    groups.add(data.get(i).get("code"));
                }
                buAdapter.setAllChose();
            }
            else {
                for (int i = 0; i < data.size(); i++) {
                    if (groups.contains(data.get(i).get("code")))
                        buAdapter.setChose(i,true);
                }
            }
            Log.d(TAG, "默认单位选择："+groups.toString());
            gridView.setAdapter(buAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //将从account提取的地区信息铺入窗口
    private void getLocationInfo(GridView gridView,JSONArray locInfo) {
        Log.d(TAG, "-----------getLocationInfo()-----------");
        final ArrayList<Map<String,String>> data = new ArrayList<>();
        Map<String,String> map;
        try {
            // Location lists from every entry are merged into one grid. LinkedHashMap equality
            // compares contents, so a location repeated with the same id and name under two
            // entries is listed once. For example, entries holding [1 Plant] and [1 Plant, 2
            // Depot] give two grid items.
            for (int i = 0; i < locInfo.length(); i++) {
                JSONArray currentLocation = locInfo.getJSONObject(i).getJSONArray("locationInfo");
                Log.d(TAG, "地区所用：");
                for (int j = 0; j < currentLocation.length(); j++) {
                    JSONObject lastLocations = currentLocation.getJSONObject(j);
                    Log.d(TAG, i+j+ "："+ lastLocations);
                    map = new LinkedHashMap<>();
                    map.put("id",lastLocations.getString("locationId"));
                    map.put("name",lastLocations.getString("locationName"));
                    if(!data.contains(map))data.add(map);//重复的地区不添加
                }
            }
            locationAdapter = new MyPopupGridviewAdapter(mContext.getApplicationContext(),data);
            if(lastConditions != null && lastConditions.get("locationIds") != null){
                // Each value in locationIds is passed to setChose as an item position.
                for (int j : locationIds) locationAdapter.setChose(j, true);
            }
            gridView.setAdapter(locationAdapter);
        } catch (JSONException e) {
            // Any JSON error leaves the location grid without an adapter.
            e.printStackTrace();
        }
    }
}
