/*
 * Shows one of three abnormal-staff statistics pages, picked by the integer argument
 * "StatisticsAbnormalFlag". Each page has a total line, five breakdown counters, a day-trend bar
 * chart and a week-trend bar chart. User actions become requests on the contract presenter: the
 * filter popup, the preset tabs, the calendar range and the two week pickers. The presenter hands
 * JSON replies back through the three set...Info/Tendency methods, which fill the views. Page 1
 * loads as soon as its view is built and other pages load on the first initData call; flagLoadData
 * keeps the two paths from loading twice.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainFraApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart.MultiGroupHistogramChildData;
import com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart.MultiGroupHistogramGroupData;
import com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart.MultiGroupHistogramView;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.detail.StatisticsAbnormalDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker.Week;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker.WeekPickerDialog;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForStatisticsAbnormal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the contract View the presenter reports to and the single click listener for every
 * tappable view, so onClick tells sources apart by view id.
 */
public class StatisticsAbnormalFragment extends MainFraApplication implements StatisticsAbnormalFragment_Contract.View, View.OnClickListener {
    private static final String TAG = "[FMP]" + StatisticsAbnormalFragment.class.getSimpleName();
    private StatisticsAbnormalFragment_Contract.Presenter mPresenter;
    /**
     * Set once the first presenter.start() has been issued, by either onCreateView or initData, so
     * a page's initial statistics are requested at most once per fragment instance.
     */
    private boolean flagLoadData = false;
    private OrientationEventListener orientationEventListener;
    /**
     * Page variant from the arguments: 1, 2 and 3 select the leavework-, prohibit- and
     * overwork-named strings in initView and the total line. Any other value leaves the layout's
     * own texts, and it is sent unchanged to the presenter and the detail screen.
     */
    private int fraChangeFlag;
    private TextView total,filter,one,two,three,staff,manager,daytitle,week,month,startTime,endTime,dayChartTitle,dayChartLable1,dayChartLable2,weektitle,threeweek,fiveweek,
            startweek,endweek,weekChartTitle,weekChartLable1,weekChartLable2;
    /**
     * Filter state last applied by setFilter and forwarded to the detail screen. It starts as mode
     * 1 with empty dates until setFilter runs.
     */
    private int dateMode = 1;
    /**
     * sWeek and eWeek hold the text of the week last picked in each picker and double as "this end
     * has been chosen" markers. The preset week tabs reset both to empty.
     */
    private String sDate ="",eDate="",sWeek ="",eWeek ="";
    private MultiGroupHistogramView multiGroupHistogramView1,multiGroupHistogramView2;
    private LinearLayout daySelectTime,weekSelectTime;
    /**
     * Begin dates of the picked start and end weeks, compared to measure the span. They are not
     * cleared by the preset tabs, but the sWeek/eWeek checks stop stale values being used until
     * both ends are picked again.
     */
    Date date1,date2;
    /**
     * Year and week number for each end of a custom week range, sent as the four integer entries
     * of the week request.
     */
    int sYear = 0,eYear = 0,sweek=0,eweek=0;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");

        // The presenter is built before any view exists, so it must not touch the view until
        // onCreateView has bound the widgets and called start().
        setPresenter(new StatisticsAbnormalFragment_Presenter(getContext(), this));

        // requireNonNull makes a fragment created without an arguments bundle fail here. A bundle
        // without the key yields 0, which matches no variant.
        fraChangeFlag = Objects.requireNonNull(getArguments()).getInt("StatisticsAbnormalFlag");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_statistics_abnormal, container, false);

        total = root.findViewById(R.id.statistics_abnormal_total);
        filter = root.findViewById(R.id.statistics_abnormal_filter);
        one = root.findViewById(R.id.statistics_abnormal_one);
        two = root.findViewById(R.id.statistics_abnormal_two);
        three = root.findViewById(R.id.statistics_abnormal_three);
        staff = root.findViewById(R.id.statistics_abnormal_staff);
        manager = root.findViewById(R.id.statistics_abnormal_manager);
        daytitle = root.findViewById(R.id.statistics_abnormal_daytitle);
        week = root.findViewById(R.id.statistics_abnormal_week);
        month = root.findViewById(R.id.statistics_abnormal_month);
        startTime = root.findViewById(R.id.statistics_abnormal_startTime);
        endTime = root.findViewById(R.id.statistics_abnormal_endTime);
        dayChartTitle = root.findViewById(R.id.statistics_abnormal_daychart_title);
        dayChartLable1 = root.findViewById(R.id.statistics_abnormal_daychart_lable1);
        dayChartLable2 = root.findViewById(R.id.statistics_abnormal_daychart_lable2);
        weektitle = root.findViewById(R.id.statistics_abnormal_weektitle);
        threeweek = root.findViewById(R.id.statistics_abnormal_threeweek);
        fiveweek = root.findViewById(R.id.statistics_abnormal_fiveweek);
        startweek = root.findViewById(R.id.statistics_abnormal_week_startweek);
        endweek = root.findViewById(R.id.statistics_abnormal_week_endweek);
        weekChartTitle = root.findViewById(R.id.statistics_abnormal_weekchart_title);
        weekChartLable1 = root.findViewById(R.id.statistics_abnormal_weekchart_lable1);
        weekChartLable2 = root.findViewById(R.id.statistics_abnormal_weekchart_lable2);
        daySelectTime = root.findViewById(R.id.statistics_abnormal_day_selectTime);
        weekSelectTime = root.findViewById(R.id.statistics_abnormal_week_selectTime);
        // Must run after the title and label views above are bound, because initView writes
        // straight into them.
        initView();
        filter.setOnClickListener(this);
        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        staff.setOnClickListener(this);
        manager.setOnClickListener(this);
        daySelectTime.setOnClickListener(this);
        weekSelectTime.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        threeweek.setOnClickListener(this);
        fiveweek.setOnClickListener(this);
        startweek.setOnClickListener(this);
        endweek.setOnClickListener(this);

        multiGroupHistogramView1 = root.findViewById(R.id.multiGroupHistogramView1);
        multiGroupHistogramView2 = root.findViewById(R.id.multiGroupHistogramView2);

        // The listener is only created here. Sensor events start in onResume, so rotation handling
        // never runs before the view is ready.
        initOrientationListener();

        // Only page 1 loads on view creation; pages 2 and 3 wait for initData. Setting
        // flagLoadData here keeps a later initData call from starting a second load.
        if (mPresenter != null && fraChangeFlag == 1){
            mPresenter.setAbnotmaltype(fraChangeFlag);
            mPresenter.start();
            flagLoadData = true;
        }

        return root;
    }

    private void initOrientationListener() {
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {

                // The activity's requested orientation is read fresh on each sensor event so the
                // request is only made when it would change the current value.
                int cur_orientation = getActivity().getRequestedOrientation();

                // The device angle in degrees is bucketed around the clock: above 315 or between 0
                // and 45 is upright. The exact boundary values 0, 45, 135, 225 and 315, as well as
                // OrientationEventListener.ORIENTATION_UNKNOWN (-1), match no branch and leave the
                // orientation as it is.
                if (orientation > 315 || (orientation > 0 && orientation < 45)){
                    if (cur_orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else {
                        return;
                    }
                }else if (orientation > 45 && orientation < 135){
                    // From 45 to 135 degrees the device is tilted so reverse landscape keeps the
                    // content upright; 225 to 315 maps to normal landscape below.
                    if (cur_orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }else {
                        return;
                    }
                }else if (orientation > 135 && orientation < 225){
                    // Upside-down positions (135 to 225) never change the requested orientation,
                    // so the screen keeps whatever it had.
                    return;
                }else if (orientation > 225 && orientation < 315){
                    if (cur_orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }else {
                        return;
                    }
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enabling only while resumed, and disabling in onPause, keeps the sensor from driving the
        // activity's orientation while this page is not in front.
        if (orientationEventListener != null) {
            orientationEventListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
    }

    /**
     * Lazy entry point for pages other than 1. Calling it again, or on page 1 after onCreateView
     * already loaded, does nothing because of flagLoadData; while mPresenter is null nothing is
     * sent and the flag stays false.
     */
    public void initData() {
        if (mPresenter != null && !flagLoadData){
            mPresenter.setAbnotmaltype(fraChangeFlag);
            mPresenter.start();
            flagLoadData = true;
        }
    }

    /**
     * Fills the day and week section titles and chart legends for the current variant. Both charts
     * share the same second legend string, only the title and first legend differ per variant.
     */
    private void initView() {
        switch (fraChangeFlag){
            case 1:
                daytitle.setText(getString(R.string.statistics_abnormal_title_leavework) + getString(R.string.statistics_abnormal_title_day));
                dayChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_leavework));
                dayChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_leavework));
                dayChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                weektitle.setText(getString(R.string.statistics_abnormal_title_leavework) + getString(R.string.statistics_abnormal_title_week));
                weekChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_leavework));
                weekChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_leavework));
                weekChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                break;
            case 2:
                daytitle.setText(getString(R.string.statistics_abnormal_title_prohibit) + getString(R.string.statistics_abnormal_title_day));
                dayChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_prohibit));
                dayChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_prohibit));
                dayChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                weektitle.setText(getString(R.string.statistics_abnormal_title_prohibit) + getString(R.string.statistics_abnormal_title_week));
                weekChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_prohibit));
                weekChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_prohibit));
                weekChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                break;
            case 3:
                daytitle.setText(getString(R.string.statistics_abnormal_title_overwork) + getString(R.string.statistics_abnormal_title_day));
                dayChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_overwork));
                dayChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_overwork));
                dayChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                weektitle.setText(getString(R.string.statistics_abnormal_title_overwork) + getString(R.string.statistics_abnormal_title_week));
                weekChartTitle.setText(getString(R.string.statistics_abnormal_weekcharttile_overwork));
                weekChartLable1.setText(getString(R.string.statistics_abnormal_chartlable1_overwork));
                weekChartLable2.setText(getString(R.string.statistics_abnormal_daychartlable2));
                break;
        }
    }

    /**
     * Fills the total line and the five counters from a statistics reply. The total is built as
     * variant prefix + "abnormalOpNum" + a shared suffix.
     */
    @Override
    public void setAbnormalStatisticsInfo(JSONObject object) {
        Log.d(TAG, "-----------setAbnormalStatisticsInfo()-----------" + object);
        // A reply for a page that has left its screen (the screen was recreated) is dropped:
        // getString would throw.
        if (!isAdded()) {
            return;
        }
        try {
            switch (fraChangeFlag){
                case 1:
                    total.setText(getString(R.string.statistics_abnormal_total_leavework1) + object.getString("abnormalOpNum") + getString(R.string.statistics_abnormal_total_leavework2));
                    break;
                case 2:
                    total.setText(getString(R.string.statistics_abnormal_total_prohibit1) + object.getString("abnormalOpNum") + getString(R.string.statistics_abnormal_total_leavework2));
                    break;
                case 3:
                    total.setText(getString(R.string.statistics_abnormal_total_overwork1) + object.getString("abnormalOpNum") + getString(R.string.statistics_abnormal_total_leavework2));
                    break;
            }

            // Each array entry names one counter by its "abnormalStatisticsType" string "1" to
            // "5", the same numbers the click handlers send as abnormalStatisticsType. Unknown
            // types are skipped, and an empty array leaves the previous counter texts.
            JSONArray jsonArray = object.getJSONArray("abnormalStatisticsInfo");
            if (jsonArray.length()>0){
                // A missing key in any entry throws JSONException, ending the loop; counters
                // already set by earlier entries keep their new values.
                for (int i=0; i<jsonArray.length(); i++){
                    switch (jsonArray.getJSONObject(i).getString("abnormalStatisticsType")){
                        case "1":
                            one.setText(jsonArray.getJSONObject(i).getString("value"));
                            break;
                        case "2":
                            two.setText(jsonArray.getJSONObject(i).getString("value"));
                            break;
                        case "3":
                            three.setText(jsonArray.getJSONObject(i).getString("value"));
                            break;
                        case "4":
                            staff.setText(jsonArray.getJSONObject(i).getString("value"));
                            break;
                        case "5":
                            manager.setText(jsonArray.getJSONObject(i).getString("value"));
                            break;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the day-trend chart from a reply. Each element of "dayAbnormalStatistics" becomes
     * one group named by its "date", in array order.
     */
    @Override
    public void setAbnormalStatisticsTendencyByDay(JSONObject object) {
        Log.d(TAG, "-----------setAbnormalStatisticsTendencyByDay()-----------");
        try {
            // The range labels show the server's "sDate"/"eDate", so after a preset tab the labels
            // reflect the range the server actually used.
            startTime.setText(object.getString("sDate"));
            endTime.setText(object.getString("eDate"));
            JSONArray jsonArray = object.getJSONArray("dayAbnormalStatistics");
            int length = jsonArray.length();
            List<MultiGroupHistogramGroupData> multiGroupHistogramGroupDataList = new ArrayList<>();
            if (length > 0){
                for (int i=0; i<length; i++){
                    List<MultiGroupHistogramChildData> multiGroupHistogramChildDataList = new ArrayList<>();
                    MultiGroupHistogramGroupData multiGroupHistogramGroupData = new MultiGroupHistogramGroupData();
                    multiGroupHistogramGroupData.setGroupName(jsonArray.getJSONObject(i).getString("date"));
                    // The two passes add exactly two bars per group, always in the order
                    // orgStaffNum then abnormalStaffNum. Both values arrive as strings and go
                    // through Integer.parseInt, so a non-numeric value throws
                    // NumberFormatException, which this JSONException catch does not handle.
                    for (int j = 0;j<2;j++){

                        if (j==0){
                            MultiGroupHistogramChildData multiGroupHistogramChildData = new MultiGroupHistogramChildData();
                            multiGroupHistogramChildData.setValue(Integer.parseInt(jsonArray.getJSONObject(i).getString("orgStaffNum")));
                            multiGroupHistogramChildDataList.add(multiGroupHistogramChildData);
                        }
                        if (j==1){
                            MultiGroupHistogramChildData multiGroupHistogramChildData = new MultiGroupHistogramChildData();
                            multiGroupHistogramChildData.setValue(Integer.parseInt(jsonArray.getJSONObject(i).getString("abnormalStaffNum")));
                            multiGroupHistogramChildDataList.add(multiGroupHistogramChildData);
                        }
                    }
                    multiGroupHistogramGroupData.setChildDataList(multiGroupHistogramChildDataList);
                    multiGroupHistogramGroupDataList.add(multiGroupHistogramGroupData);
                }
            }

            // An empty "dayAbnormalStatistics" array still reaches here and hands the chart an
            // empty list.
            multiGroupHistogramView1.setDataList(multiGroupHistogramGroupDataList);
            int[] firstColor = new int[]{Color.parseColor("#FF7751"),Color.parseColor("#F9E08E")};
            int[] secondColor = new int[]{Color.parseColor("#6A9BF7"),Color.parseColor("#82E0F6")};

            multiGroupHistogramView1.setHistogramColor(firstColor,secondColor);
            // The y-axis ceiling comes from the reply's "opNumAxisMax" rather than from the bar
            // values, and is parsed from a string like the bar values.
            multiGroupHistogramView1.setMaxY(Integer.parseInt(object.getString("opNumAxisMax")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same chart build as the day trend, but for multiGroupHistogramView2 from
     * "weekAbnormalStatistics". Both range labels are written as year + resource text + week
     * number + resource text.
     */
    @Override
    public void setAbnormalStatisticsTendencyByWeek(JSONObject object) {
        Log.d(TAG, "-----------setAbnormalStatisticsTendencyByWeek()-----------" + object);
        // A reply for a page that has left its screen (the screen was recreated) is dropped:
        // getString would throw.
        if (!isAdded()) {
            return;
        }
        try {
            // Only the label texts change here; sWeek and eWeek are left alone, so a
            // server-reported range does not count as a picked end for the custom-range checks.
            startweek.setText(object.getString("sYear") + getString(R.string.statistics_abnormal_nian_di) + object.getString("sWeek") + getString(R.string.statistics_abnormal_week));
            endweek.setText(object.getString("eYear") + getString(R.string.statistics_abnormal_nian_di) + object.getString("eWeek") + getString(R.string.statistics_abnormal_week));
            JSONArray jsonArray = object.getJSONArray("weekAbnormalStatistics");
            int length = jsonArray.length();
            List<MultiGroupHistogramGroupData> multiGroupHistogramGroupDataList = new ArrayList<>();
            if (length > 0){
                for (int i=0; i<length; i++){
                    List<MultiGroupHistogramChildData> multiGroupHistogramChildDataList = new ArrayList<>();
                    MultiGroupHistogramGroupData multiGroupHistogramGroupData = new MultiGroupHistogramGroupData();
                    // Group names wrap each entry's "week" number in the two resource strings,
                    // e.g. week "12" becomes di-string + "12" + week-string.
                    multiGroupHistogramGroupData.setGroupName(getString(R.string.statistics_abnormal_di) + jsonArray.getJSONObject(i).getString("week") + getString(R.string.statistics_abnormal_week));
                    for (int j = 0;j<2;j++){

                        if (j==0){
                            MultiGroupHistogramChildData multiGroupHistogramChildData = new MultiGroupHistogramChildData();
                            multiGroupHistogramChildData.setValue(Integer.parseInt(jsonArray.getJSONObject(i).getString("orgStaffNum")));
                            multiGroupHistogramChildDataList.add(multiGroupHistogramChildData);
                        }
                        if (j==1){
                            MultiGroupHistogramChildData multiGroupHistogramChildData = new MultiGroupHistogramChildData();
                            multiGroupHistogramChildData.setValue(Integer.parseInt(jsonArray.getJSONObject(i).getString("abnormalStaffNum")));
                            multiGroupHistogramChildDataList.add(multiGroupHistogramChildData);
                        }
                    }
                    multiGroupHistogramGroupData.setChildDataList(multiGroupHistogramChildDataList);
                    multiGroupHistogramGroupDataList.add(multiGroupHistogramGroupData);
                }
            }

            multiGroupHistogramView2.setDataList(multiGroupHistogramGroupDataList);
            int[] firstColor = new int[]{Color.parseColor("#FF7751"),Color.parseColor("#F9E08E")};
            int[] secondColor = new int[]{Color.parseColor("#6A9BF7"),Color.parseColor("#82E0F6")};

            multiGroupHistogramView2.setHistogramColor(firstColor,secondColor);
            multiGroupHistogramView2.setMaxY(Integer.parseInt(object.getString("opNumAxisMax")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(StatisticsAbnormalFragment_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * Routes every click by view id. The preset tabs send mode 1 or 2 with a null map, custom
     * ranges send mode 3 with a map, and the five counters open the detail screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.statistics_abnormal_filter:
                // The popup receives this fragment itself; setFilter is the public method that
                // applies a chosen filter mode and range.
                PopupWindowForStatisticsAbnormal popupWindowForFilter = new PopupWindowForStatisticsAbnormal(this);
                popupWindowForFilter.getPopupWindow(v);
                break;
            case R.id.statistics_abnormal_day_selectTime:
                PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(getActivity());

                // 由调用者实现这个接口, 就可以获取在控件上输入的数据
                popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {

                    @Override
                    public void setDateString(String starttime, String endtime) {

                        // Ranges longer than 30 days are refused with a toast and leave labels and
                        // chart untouched. An unparseable range is accepted, because isThirtyDay
                        // then returns false.
                        if (isThirtyDay(starttime,endtime)) {
                            Toast.makeText(getContext(), getString(R.string.statistics_abnormal_day_selecttime_tip),Toast.LENGTH_SHORT).show();
                        } else {
                            startTime.setText(starttime);
                            endTime.setText(endtime);
                            Map<String,String> dateMap = new LinkedHashMap<>();
                            dateMap.put("sDate",starttime);
                            dateMap.put("eDate",endtime);
                            Log.d(TAG,"人员加班统计上传信息 " +dateMap.toString());
                            // Mode 3 is the custom-range request. The LinkedHashMap keeps sDate
                            // before eDate, which only affects the logged text.
                            mPresenter.getAbnormalStatisticsTendencyByDay(fraChangeFlag,3,dateMap);
                            // A custom range clears the highlight on both preset tabs, since
                            // neither preset now describes the chart.
                            month.setTextColor(getResources().getColor(R.color.colorText1));
                            month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                            week.setTextColor(getResources().getColor(R.color.colorText1));
                            week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                        }
                    }
                });

                // 显示 popupwindow
                popupWindowForCalendar.getPopupWindow(v, false, false);
                break;
            case R.id.statistics_abnormal_week_startweek:
                // Picking a start week stores its text, year, week number and begin date. A
                // request is only sent when an end week has already been picked since the last
                // preset tab.
                WeekPickerDialog weekPickerDialog = new WeekPickerDialog(getActivity(), Calendar.getInstance(), new WeekPickerDialog.OnWeekSelectListener() {
                    @Override
                    public void onWeekSelect(Week week) {
                        sWeek = week.getSelectWeekBeginAndEnd();
                        startweek.setText(sWeek);
                        sYear =  week.getBeginYear();
                        sweek = Integer.parseInt(week.getWeekNum());
                        date1 = week.getWeekBeginDate();
                        if (!eWeek.isEmpty()){
                            // The divisor 1000*3600*24*7 = 604,800,000 ms still fits in an int.
                            // The truncated quotient counts whole weeks between the two begin
                            // dates: begin dates 35 days apart give 5 and are allowed; 42 days
                            // apart give 6 and trigger the toast.
                            int between = (int) ((date2.getTime() - date1.getTime()) / (1000*3600*24*7));
                            if (between > 5){
                                Toast.makeText(getContext(), getString(R.string.statistics_abnormal_week_selecttime_tip),Toast.LENGTH_SHORT).show();
                            } else if (date1.before(date2)) {
                                Map<String,Integer> dateMap = new HashMap<>();
                                dateMap.put("sYear",sYear);
                                dateMap.put("sWeek",sweek);
                                dateMap.put("eYear",eYear);
                                dateMap.put("eWeek",eweek);
                                mPresenter.getAbnormalStatisticsTendencyByWeek(fraChangeFlag,3,dateMap);
                            }
                        }

                    }
                });
                weekPickerDialog.show();
                break;
            case R.id.statistics_abnormal_week_endweek:
                WeekPickerDialog weekPickerDialogEnd = new WeekPickerDialog(getActivity(), Calendar.getInstance(), new WeekPickerDialog.OnWeekSelectListener() {
                    @Override
                    public void onWeekSelect(Week week) {
                        eWeek = week.getSelectWeekBeginAndEnd();
                        endweek.setText(eWeek);
                        eYear = week.getBeginYear();
                        eweek = Integer.parseInt(week.getWeekNum());
                        date2 = week.getWeekBeginDate();
                        // Mirror of the start picker with the roles swapped. Here sWeek being
                        // non-empty guarantees date1 was set by the start picker.
                        if (!sWeek.isEmpty()){
                            int between = (int) ((date2.getTime() - date1.getTime()) / (1000*3600*24*7));
                            Log.d(TAG,"-----------isFiveWeek()-----------" + between);
                            if (between > 5){
                                Toast.makeText(getContext(), getString(R.string.statistics_abnormal_week_selecttime_tip),Toast.LENGTH_SHORT).show();
                            } else if (date1.before(date2)) {
                                Map<String,Integer> dateMap = new HashMap<>();
                                dateMap.put("sYear",sYear);
                                dateMap.put("sWeek",sweek);
                                dateMap.put("eYear",eYear);
                                dateMap.put("eWeek",eweek);
                                mPresenter.getAbnormalStatisticsTendencyByWeek(fraChangeFlag,3,dateMap);
                                // Only a request sent from the end picker clears the three-week
                                // and five-week tab highlights; one sent from the start picker
                                // leaves them as they are.
                                fiveweek.setTextColor(getResources().getColor(R.color.colorText1));
                                fiveweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                                threeweek.setTextColor(getResources().getColor(R.color.colorText1));
                                threeweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                            }
                        }


                    }
                });
                weekPickerDialogEnd.show();
                break;
            case R.id.statistics_abnormal_week:
                // Preset day ranges: the tab named week sends mode 1 and month sends mode 2, with
                // no date map. The reply's sDate/eDate then fill the range labels.
                mPresenter.getAbnormalStatisticsTendencyByDay(fraChangeFlag,1,null);
                week.setTextColor(Color.WHITE);
                week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                month.setTextColor(getResources().getColor(R.color.colorText1));
                month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            case R.id.statistics_abnormal_month:
                mPresenter.getAbnormalStatisticsTendencyByDay(fraChangeFlag,2,null);
                month.setTextColor(Color.WHITE);
                month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                week.setTextColor(getResources().getColor(R.color.colorText1));
                week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            case R.id.statistics_abnormal_threeweek:
                // Resetting both picked-week markers means a later custom range needs both pickers
                // chosen again before any request is sent.
                sWeek = "";
                eWeek = "";
                mPresenter.getAbnormalStatisticsTendencyByWeek(fraChangeFlag,1,null);
                threeweek.setTextColor(Color.WHITE);
                threeweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                fiveweek.setTextColor(getResources().getColor(R.color.colorText1));
                fiveweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            case R.id.statistics_abnormal_fiveweek:
                sWeek = "";
                eWeek = "";
                // Five-week preset is mode 2 for the week trend; the three-week tab above is mode
                // 1.
                mPresenter.getAbnormalStatisticsTendencyByWeek(fraChangeFlag,2,null);
                fiveweek.setTextColor(Color.WHITE);
                fiveweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                threeweek.setTextColor(getResources().getColor(R.color.colorText1));
                threeweek.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            case R.id.statistics_abnormal_one:
                // Each counter opens the detail screen with the page variant, its own statistics
                // type (1 to 5, matching the reply's counter types) and the filter state kept by
                // setFilter.
                Intent intent1 = new Intent(getActivity(),StatisticsAbnormalDetailActivity.class);
                intent1.putExtra("abnormalType",fraChangeFlag);
                intent1.putExtra("abnormalStatisticsType",1);
                intent1.putExtra("dateMode",dateMode);
                intent1.putExtra("sDate",sDate);
                intent1.putExtra("eDate",eDate);
                startActivity(intent1);
                // Applied right after startActivity so the new screen slides in from the right
                // while this one holds still.
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.statistics_abnormal_two:
                Intent intent2 = new Intent(getActivity(),StatisticsAbnormalDetailActivity.class);
                intent2.putExtra("abnormalType",fraChangeFlag);
                intent2.putExtra("abnormalStatisticsType",2);
                intent2.putExtra("dateMode",dateMode);
                intent2.putExtra("sDate",sDate);
                intent2.putExtra("eDate",eDate);
                startActivity(intent2);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.statistics_abnormal_three:
                Intent intent3 = new Intent(getActivity(),StatisticsAbnormalDetailActivity.class);
                intent3.putExtra("abnormalType",fraChangeFlag);
                intent3.putExtra("abnormalStatisticsType",3);
                intent3.putExtra("dateMode",dateMode);
                intent3.putExtra("sDate",sDate);
                intent3.putExtra("eDate",eDate);
                startActivity(intent3);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.statistics_abnormal_staff:
                Intent intent4 = new Intent(getActivity(),StatisticsAbnormalDetailActivity.class);
                intent4.putExtra("abnormalType",fraChangeFlag);
                intent4.putExtra("abnormalStatisticsType",4);
                intent4.putExtra("dateMode",dateMode);
                intent4.putExtra("sDate",sDate);
                intent4.putExtra("eDate",eDate);
                startActivity(intent4);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
            case R.id.statistics_abnormal_manager:
                Intent intent5 = new Intent(getActivity(),StatisticsAbnormalDetailActivity.class);
                intent5.putExtra("abnormalType",fraChangeFlag);
                intent5.putExtra("abnormalStatisticsType",5);
                intent5.putExtra("dateMode",dateMode);
                intent5.putExtra("sDate",sDate);
                intent5.putExtra("eDate",eDate);
                startActivity(intent5);
                getActivity().overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
                break;
        }
    }

    /**
     * Applies a filter choice: it updates the filter label, stores the mode and dates for the
     * detail screen, then requests new totals. data must be non-null since both branches read it;
     * a missing key is stored as null and later sent to the detail screen as such.
     */
    public void setFilter(int dateMode,Map<String,String> data){

        if (dateMode == 1){
            filter.setText(getString(R.string.statistics_abnormal_filter_oneday));
        }else if (dateMode == 2){
            filter.setText(getString(R.string.statistics_abnormal_filter_sevenday));
        }else if (dateMode == 3){
            // Mode 3 shows the range as "sDate-eDate". Modes other than 1 to 3 leave the label
            // unchanged but are still stored and sent.
            filter.setText(data.get("sDate") + "-" + data.get("eDate"));
        }
        this.dateMode = dateMode;
        this.sDate = data.get("sDate");
        this.eDate = data.get("eDate");
        // The presenter gets the same dateMode and map, so the counters and the detail screen work
        // from one filter state.
        this.mPresenter.getAbnormalStatisticsInfo(fraChangeFlag,dateMode,data);
    }

    /**
     * Returns true only when the end date is more than 30 whole days after the start. Equal dates,
     * a reversed range or a parse failure all give false.
     */
    private boolean isThirtyDay(String starttime, String endtime) {
        boolean flag = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = sdf.parse(starttime);
            Date date2 = sdf.parse(endtime);
            // Millisecond difference divided by 86,400,000 and truncated. Dates 31 days apart give
            // 31 and are refused; 30 days apart give 30 and pass. Parsing uses the default time
            // zone, so a span crossing a clock change can be an hour short and truncate one day
            // lower.
            int between = (int) ((date2.getTime() - date1.getTime()) / (1000*3600*24));
            if (between > 30){
                flag = true;
            }
            Log.d(TAG,"-----------isThirtyDay()-----------" + between + flag);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // flag stays false when parsing fails, because the exception skips the comparison.
        return flag;
    }
}
