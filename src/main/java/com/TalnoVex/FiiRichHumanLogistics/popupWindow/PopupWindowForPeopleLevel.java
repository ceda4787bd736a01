/*
 * Builds and shows the filter popup for the people-level efficiency screen, and sends the chosen
 * filter back to that screen. The constructor reads the last saved filter JSON from
 * SharedPreferences into lastConditions and pre-fills the selection lists. getPopupWindow then
 * inflates the layout and dims the activity. It picks the organisation row for the user's level
 * from the stored login info, fills the unit grid through getBuInfo, and wires the radio groups,
 * the calendar popup and the buttons. The listeners write into the shared fields groups,
 * quickTime, start, end and classId, which the submit button packs into a map for
 * FPLevelActivity.getGroupList and saves as JSON for the next construction to read. Call the
 * constructor, then getPopupWindow once: dismissing clears mActivity and mContext, so an instance
 * serves a single showing.
 */
package com.TalnoVex.FiiRichHumanLogistics.popupWindow;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.level.FPLevelActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/********
*  带筛选页面的层级选择弹窗
*  人员效率
*********/

public class PopupWindowForPeopleLevel extends PopupWindow {

    private static final String TAG = "[FMP]" + PopupWindowForPeopleLevel.class.getSimpleName();

    /**
     * mContext and mActivity point to the same activity; mContext is used for windows, resources
     * and preferences, mActivity for the loading indicator and the data request, and both are
     * nulled when the popup is dismissed.
     */
    private Activity mContext;
    /**
     * The PopupWindow the shown code actually displays; this instance itself is only constructed
     * and never shown here.
     */
    private PopupWindow window;
    /**
     * Starts from TimeUtil.compareClassSplitTime on the staff record, then is overridden by a
     * saved classGroupId of 1 or 2 or by the class radio group.
     */
    private int classId;        // 班别
    private SharedPreferences sp;

    private ArrayList<Integer> locations;
    private FPLevelActivity mActivity;
    /**
     * Holds the selected organisation codes; the same list object is stored in lastConditions, so
     * later toggles also show up there.
     */
    private ArrayList<String> groups;  // gridview选中项
    /**
     * Restored from the saved filter and written back under "locationIds" on submit.
     */
    private ArrayList<Integer> locationIds;  // gridview1选中项
    private Map<String, Object> lastConditions;  // 上级传递信息
    private Map<String, Object> conditions;    // 人员页面上传信息
    /**
     * Sent as dateMode: 0 for today, 2 for yesterday, 3 for this month, as set by the time radio
     * group.
     */
    private int quickTime;  // 快速选择时间
    /**
     * Custom range from the calendar popup; reset to null whenever a quick time mode is picked.
     */
    private String start;
    private String end;
    /**
     * Attributes of the activity window: alpha is set to 0.6 while the popup is shown and restored
     * to 1.0 on dismiss.
     */
    private WindowManager.LayoutParams lp;        // 窗口属性
    private MyPopupGridviewAdapter buAdapter;
    private MyPopupGridviewAdapter locationAdapter;

    public PopupWindowForPeopleLevel (FPLevelActivity a) {

        super(a);
        Log.d(TAG, "-----------init()-----------");

        this.mActivity = a;
        this.mContext = mActivity;

        // The keys used here are peopleFilterInfo (the last submitted filter), loginInfo and
        // roleLevel.
        sp = mContext.getSharedPreferences("FiiRichHumanInfo", Activity.MODE_PRIVATE);
        groups = new ArrayList<>();
        locations = new ArrayList<>();
        locationIds = new ArrayList<>();

        // 获取上级传递信息
        if (!sp.getString("peopleFilterInfo", "").isEmpty()) {
            try {
                // lastConditions is created only when a saved filter exists; a null value later
                // means that no default radio selections are applied.
                lastConditions = new LinkedHashMap<>();
                JSONObject json = new JSONObject(sp.getString("peopleFilterInfo", ""));
                if (json.getJSONArray("filterOrgCodeArray") != null) {
                    for (int i = 0; i < json.getJSONArray("filterOrgCodeArray").length(); i++) {
                        groups.add(json.getJSONArray("filterOrgCodeArray").getString(i));
                    }
                    // The live groups list is stored, not a copy, so the adapter toggles made
                    // later keep it in step.
                    lastConditions.put("filterOrgCodeArray", groups);
                }
                if (json.getJSONArray("filterLocationIdArray") != null) {
                    for (int i = 0; i < json.getJSONArray("filterLocationIdArray").length(); i++) {
                        locationIds.add(json.getJSONArray("filterLocationIdArray").getInt(i));
                    }
                    lastConditions.put("filterLocationIdArray", locationIds);
                }
                // A dateMode of 0 is left out, so the time radio group keeps its layout default.
                if (json.getInt("dateMode") != 0) {
                    lastConditions.put("dateMode", json.getInt("dateMode"));
                }
                // Saved dates are kept only in lastConditions; the start and end text views still
                // begin with the placeholder strings.
                if (json.getString("sDate") != null && json.getString("eDate") != null) {
                    lastConditions.put("sDate", json.getString("sDate"));
                    lastConditions.put("eDate", json.getString("eDate"));
                }
                // A classGroupId of 0 is left out, so classId keeps the value derived from the
                // split time.
                if (json.getInt("classGroupId") != 0) {
                    lastConditions.put("classGroupId", json.getInt("classGroupId"));
                }

                Log.d(TAG, "人员页面上级传递信息 " + lastConditions.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * anchor is the parent for both popups, tempLevel picks the row of groupInfo, tagId keeps only
     * organisations under that superior (-1 keeps all), and orgCode is passed through unchanged in
     * every request.
     */
    public void getPopupWindow(final View anchor, int tempLevel, int tagId, final String orgCode) {

        Log.d(TAG, "-----------getPopupWindow()-----------");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(R.layout.fragment_people_popupwindow, null);
        window = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Log.d(TAG, "getPopupWindow(): height: " + window.getContentView().getMeasuredHeight());

        // 点击弹窗外面消失
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(false);

        // 添加动画
        window.setAnimationStyle(R.style.animTranslate);

        // 背景渐变
        lp = mContext.getWindow().getAttributes();
        // Undoes the dimming done after showAtLocation and then drops the activity references.
        window.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mContext.getWindow().setAttributes(lp);
                mActivity = null;
                mContext = null;
            }
        });

        // 主页面toolbar高度
        TypedValue typedValue = new TypedValue();
        int titleHeight = 0;
        // The toolbar height comes from the theme's actionBarSize; if the attribute does not
        // resolve, titleHeight stays 0 and the popup sits at the very top.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            titleHeight =
                    TypedValue.complexToDimensionPixelSize(typedValue.data,
                            mContext.getResources().getDisplayMetrics());
        }

        // The y offset is 1.4 times the toolbar height; for example, 56dp at density 3 gives 168
        // px, and 168 * 1.4 = 235.2 is truncated to 235 px.
        window.showAtLocation(anchor, Gravity.TOP, 0, (int) (titleHeight * 1.4));
        lp.alpha = 0.6f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        window.update();


        // 获取用户信息，单位，地区，班别
        JSONArray result = null;

        try {
            // GroupInfo
            JSONObject loginInfo = new JSONObject(sp.getString("loginInfo", ""));
            JSONArray groupInfo = new JSONArray(loginInfo.getString("groupInfo"));
            JSONObject staffInfo = new JSONObject(loginInfo.getString("staffInfo"));
            // The initial class is derived from the staff member's classSplitTime; it can later be
            // replaced by a saved value or a radio choice.
            classId = TimeUtil.compareClassSplitTime(staffInfo.getString("classSplitTime"));

            Log.d(TAG, "用户层级：" + tempLevel);
            // The row index is roleLevel minus tempLevel; for example, roleLevel 3 and tempLevel 1
            // select groupInfo[2]. An index out of range throws JSONException, result stays null
            // and the grid is left empty.
            result = groupInfo.getJSONArray(sp.getInt("roleLevel", 0) - tempLevel);

            if (tagId != -1) {
                for (int i = 0; i < result.length(); i++) {
                    // After a removal the next element shifts into slot i, so i-- makes the loop
                    // examine it; for example, removing index 1 of [a,b,c] puts c at 1, which is
                    // checked next.
                    if (result.getJSONObject(i).getInt("orgSuperorgId") != tagId) {
                        result.remove(i);
                        i--;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // gridview1
        GridView gridView1 = (GridView) layout.findViewById(R.id.people_popup_gridView1);
        // When loading failed, the grid stays without an adapter, but the click listener below is
        // still attached.
        if (result != null) {
            getBuInfo(gridView1, result); // 单位
        }

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The org code is read from a text view inside the item layout, so each grid cell
                // must carry gridview_code.
                String code = ((TextView) view.findViewById(R.id.gridview_code)).getText().toString();
                String name = ((Button) view.findViewById(R.id.gridview_text)).getText().toString();

                // Keeps the adapter's chosen flag and the groups list in step: deselecting removes
                // the first matching code and selecting appends it.
                if (buAdapter.getChose(position)) {
                    buAdapter.setChose(position, false);
                    groups.remove(groups.indexOf(code));
                } else {
                    buAdapter.setChose(position, true);
                    groups.add(code);
                    Log.d(TAG, "单位所选：" + String.valueOf(groups) + name);
                }

            }
        });

        // 地区模块隐藏
        final LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.people_popup_layout2);
        layout2.setVisibility(View.GONE);

        // radioGroup1
        final RadioGroup radioGroup1 = (RadioGroup) layout.findViewById(R.id.people_popup_radioGroup1);
        // 时间
        final RelativeLayout selectTime = (RelativeLayout) layout.findViewById(R.id.people_popup_selectTime);
        final TextView startTime = (TextView) layout.findViewById(R.id.people_popup_startTime);
        final TextView endTime = (TextView) layout.findViewById(R.id.people_popup_endTime);
        startTime.setText(R.string.popup_startTime);
        endTime.setText(R.string.popup_endTime);

        // 弹出新的弹窗页面，选择时间
        selectTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 时间弹窗
                PopupWindowForCalendar popup = new PopupWindowForCalendar(mContext, false);
                popup.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String start, String end) {
                        startTime.setText(start);
                        endTime.setText(end);

                        PopupWindowForPeopleLevel.this.start = startTime.getText().toString();
                        PopupWindowForPeopleLevel.this.end = endTime.getText().toString();
                    }
                });
                popup.getPopupWindow(anchor, false, false);
            }
        });

        // 默认时间模式
        if (lastConditions != null) {
            // check() is called before the change listener is attached, so restoring the saved
            // mode does not run the listener or clear start and end.
            if (lastConditions.get("dateMode") != null) {
                // The stored value is an Integer from getInt, so equals(2) matches a saved mode of
                // 2.
                if (lastConditions.get("dateMode").equals(2)) {
                    radioGroup1.check(R.id.people_popup_radioButton1_2);
                    quickTime = 2;

                } else if (lastConditions.get("dateMode").equals(3)) {
                    radioGroup1.check(R.id.people_popup_radioButton1_3);
                    quickTime = 3;
                }
            }
        }

        // 选择时间模式
        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.people_popup_radioButton1_1:   // 今天
                        // Each quick mode resets the time labels to their placeholders and clears
                        // any custom range.
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 0;
                        break;
                    case R.id.people_popup_radioButton1_2:   // 昨天
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 2;
                        break;
                    case R.id.people_popup_radioButton1_3:   // 本月
                        startTime.setText(R.string.popup_startTime);
                        endTime.setText(R.string.popup_endTime);
                        start = end = null;
                        quickTime = 3;
                        break;
                    default:
                        break;

                }
                Log.d(TAG, "时间模式：" + quickTime);
            }
        });


        // radioGroup2	班别选择
        final RadioGroup radioGroup2 = (RadioGroup) layout.findViewById(R.id.people_popup_radioGroup2);

        // 默认班别
        if (lastConditions != null) {
            // As with the time mode, the saved class is applied before the listener is attached.
            if (lastConditions.get("classGroupId") != null) {
                if (lastConditions.get("classGroupId").equals(1)) {
                    radioGroup2.check(R.id.people_popup_radioButton2_1);
                    classId = 1;

                } else if (lastConditions.get("classGroupId").equals(2)) {
                    radioGroup2.check(R.id.people_popup_radioButton2_2);
                    classId = 2;
                }
            }
        }

        // 选择班别
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.people_popup_radioButton2_1:   // 一班
                        classId = 1;
                        break;
                    case R.id.people_popup_radioButton2_2:   // 二班
                        classId = 2;
                        break;
                    default:
                        break;

                }
                Log.d(TAG, "班别选择：" + classId);

            }
        });


        // 按钮
        final Button cancel = (Button) layout.findViewById(R.id.people_popup_cancel);
        final Button refresh = (Button) layout.findViewById(R.id.people_popup_refresh);
        final Button submit = (Button) layout.findViewById(R.id.people_popup_submit);
        // 取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });

        // 刷新
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh sends only dateMode 0 and orgCode, which drops every filter.
                conditions = new LinkedHashMap<>();
                conditions.put("dateMode", 0);
                conditions.put("orgCode", orgCode);

                Log.d(TAG, "人员页面初始化上传信息 " + conditions.toString());

                // The activity calls come before window.dismiss(), because the dismiss listener
                // sets mActivity to null.
                mActivity.setLoadingIndicator(true);
                mActivity.getGroupList(conditions);
                window.dismiss();
                if (buAdapter != null) {
                    buAdapter.setAllChose();
                }
                // Clearing the saved filter means the next instance starts with lastConditions
                // null and with all units selected.
                sp.edit().putString("peopleFilterInfo", "").apply();
            }
        });

        // 确定
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    conditions = new LinkedHashMap<>();
                    // The live groups list is passed, so the request carries the codes selected in
                    // the grid at the moment of submitting.
                    conditions.put("filterOrgCodeArray", groups);
                    conditions.put("filterLocationIdArray", locations);
                    conditions.put("dateMode", quickTime);
                    conditions.put("sDate", start);
                    conditions.put("eDate", end);
                    conditions.put("orgCode", orgCode);
                    conditions.put("classGroupId", classId);

                    Log.d(TAG, "人员页面更新上传信息 " + conditions.toString());

                    mActivity.setLoadingIndicator(true);
                    mActivity.getGroupList(conditions);
                    // locationIds is put only after getGroupList has been called, and the map is
                    // then saved as JSON for the constructor to read back.
                    conditions.put("locationIds", locationIds);
                    sp.edit().putString("peopleFilterInfo", new JSONObject(conditions).toString()).apply();
                    window.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 获取单位信息
     */
    private void getBuInfo(GridView gridView, JSONArray result) {

        Log.d(TAG, "-----------getBuInfo()-----------");

        // One map per organisation with id, code and name, in the order of result.
        ArrayList<Map<String, String>> list = new ArrayList<>();

        try {

            Log.d(TAG, "单位所用：");

            for (int i = 0; i < result.length(); i++) {

                JSONObject jsonObject = result.getJSONObject(i);
                Log.d(TAG, i + "：" + jsonObject);

                Map<String, String> map = new LinkedHashMap<>();
                map.put("id", jsonObject.getString("orgId"));
                map.put("code", jsonObject.getString("orgCode"));
                map.put("name", jsonObject.getString("orgName"));
                list.add(map);
            }

            // The adapter is built with the application context.
            buAdapter = new MyPopupGridviewAdapter(mContext.getApplicationContext(), list);

            // With no saved selection, every listed unit is selected and its code added to groups;
            // otherwise only units whose code is in groups are marked. Saved codes that are not in
            // the list stay in groups.
            if (groups.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    groups.add(list.get(i).get("code"));
                }
                buAdapter.setAllChose();
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (groups.contains(list.get(i).get("code"))) {
                        buAdapter.setChose(i, true);
                    }
                }
            }

            Log.d(TAG, "默认单位选择：" + groups.toString());

            gridView.setAdapter(buAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取地区信息
     */
    private void getLocationInfo(GridView gridView, JSONArray result) {

        Log.d(TAG, "-----------getLocationInfo()-----------");

        // Collects the locations of every organisation in result into a single list.
        ArrayList<Map<String, String>> list = new ArrayList<>();

        try {

            for (int i = 0; i < result.length(); i++) {

                JSONArray locationInfo = result.getJSONObject(i).getJSONArray("locationInfo");
                Log.d(TAG, "地区所用：");

                for (int j = 0; j < locationInfo.length(); j++) {

                    JSONObject jsonObject = locationInfo.getJSONObject(j);
                    Log.d(TAG, i + j + "：" + jsonObject);

                    Map<String, String> map = new LinkedHashMap<>();
                    map.put("id", jsonObject.getString("locationId"));
                    map.put("name", jsonObject.getString("locationName"));
                    // LinkedHashMap equality compares contents, so a location with the same id and
                    // name under two organisations is listed once.
                    if (!list.contains(map)) {
                        list.add(map);
                    }
                }

            }

            locationAdapter = new MyPopupGridviewAdapter(mContext.getApplicationContext(), list);

            // The selection is restored only when the saved filter held a locationIds key; each
            // stored value is passed to setChose as an index.
            if (lastConditions != null) {
                if (lastConditions.get("locationIds") != null) {
                    for (Integer i : locationIds) {
                        locationAdapter.setChose(i, true);
                    }
                }
            }

            // The adapter is attached only when every location parsed; a JSONException leaves the
            // grid without an adapter.
            gridView.setAdapter(locationAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
