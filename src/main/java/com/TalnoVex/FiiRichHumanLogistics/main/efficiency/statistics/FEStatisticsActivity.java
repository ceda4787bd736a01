/*
 * Runs the efficiency statistics screen. It looks up its widgets, builds a presenter and starts
 * it, then takes two JSON responses through the view callbacks. The index response fills the staff
 * counts, the ranking text and two rank lists, one for each display mode. The overtime response
 * fills the date range labels and the line chart. Clicks open a detail screen, ask the presenter
 * for overtime data by week, month or custom range, or change which rank list the adapter under
 * the chart wraps.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyStatisticsOvertimeAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.data.local.MyLineChartView;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.abnormal.StatisticsAbnormalActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.active.StatisticsActiveActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.attendance.StatisticsAttendanceActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.datadetail.StatisticsDataDetailActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.statistics.workdynamics.StatisticsWorkdynamicsActivity;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FEStatisticsActivity extends MainApplication implements View.OnClickListener,
        FEStatisticsActivity_Contract.View
{
    private static final String TAG = "[FMP]" + FEStatisticsActivity.class.getSimpleName();

    /**
     * Set in onCreate through setPresenter before any listener is attached. The click handler
     * calls it with no null check.
     */
    private FEStatisticsActivity_Contract.Presenter mPresenter;
    //人员加班统计
    private TextView week;
    /**
     * week and month act as the two fixed-period tabs. The last one tapped is styled as selected,
     * and choosing a custom range unstyles both.
     */
    private TextView month;
    /**
     * Both labels are written when a custom range is chosen and again from sDate and eDate in
     * every overtime response.
     */
    private TextView endTime;
    private TextView startTime;
    //人员加班统计展示方式（分析正常OR异常）
    private TextView workhour;
    /**
     * workhour and overtime act as two tabs that choose which rank list the adapter wraps.
     */
    private TextView overtime;
    //有效人员统计
    private TextView stafftotal;
    private TextView activetotal;
    //人员加班统计排名
    private ListViewForScroll listView;
    //自定义显示图标
    MyLineChartView chartView;

    /**
     * Replaced on every overtime response that holds the chart list, empty when it has no chart
     * points. Null before any data arrives.
     */
    List<String> xValues;
    /**
     * Holds the parsed overtimeOpNum of each chart point. Index i matches index i of xValues.
     */
    List<Integer> yValues;

    //排名列表（分析正常OR异常）
    private List<Map<String,String>> workTimeList = new ArrayList<>();
    /**
     * Filled from overtimeCountRankList in the index response. It is also the list behind the
     * default adapter.
     */
    private List<Map<String,String>> overtimeCountList = new ArrayList<>();
    /**
     * Null until the first index response or the first rank-tab tap. Each tab tap replaces it with
     * a new adapter over the chosen list.
     */
    private MyStatisticsOvertimeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_statistics);

        // The presenter posts its results through a main-thread handler, so they run after
        // onCreate returns and after the widgets below have been looked up.
        setPresenter(new FEStatisticsActivity_Presenter(this, this));

        // 设置标题栏
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setTitle("");  //设置toolbar标题
            actionBar.setDisplayHomeAsUpEnabled(true); //左侧添加一个默认的返回图标
        }

        //有效人员统计
        TextView   statistics_active_staff = findViewById(R.id.statistics_active_staff);

        //人员考勤统计
        ImageView statistics_attendance = findViewById(R.id.statistics_attendance);
        //考勤异常统计
        ImageView statistics_abnormal = findViewById(R.id.statistics_abnormal);
        //班组动态统计
        ImageView statistics_workdynamics = findViewById(R.id.statistics_workdynamics);
        stafftotal=findViewById(R.id.statistics_active_staff_total);
        activetotal=findViewById(R.id.statistics_active_staff_activeNumber);
        //人员加班统计
        week=findViewById(R.id.statistics_overtime_week);
        month=findViewById(R.id.statistics_overtime_month);
        //加班日历选择
        LinearLayout selectTime=findViewById(R.id.statistics_overtime_selectTime);
        //加班排行榜listview
        listView=findViewById(R.id.statistics_overtime_listview);
        //数据统计详情
        TextView dataDetail=findViewById(R.id.statistics_data_detail);
        //加班是否正常（分析正常OR异常）
        workhour=findViewById(R.id.statistics_work_hour);
        overtime=findViewById(R.id.statistics_overtime);
        startTime=findViewById(R.id.statistics_overtime_startTime);
        endTime=findViewById(R.id.statistics_overtime_endTime);

        // 点击事件监听
        statistics_active_staff.setOnClickListener(this);
        statistics_attendance.setOnClickListener(this);
        statistics_abnormal.setOnClickListener(this);
        statistics_workdynamics.setOnClickListener(this);
        week.setOnClickListener(this);
        month.setOnClickListener(this);
        selectTime.setOnClickListener(this);
        dataDetail.setOnClickListener(this);
        workhour.setOnClickListener(this);
        // Every listener is attached and every widget the callbacks use is found before start()
        // runs just below.
        overtime.setOnClickListener(this);


        // 持有Presenter实例并获取数据
        if(mPresenter != null)
            mPresenter.start();
    }


    /**
     * 标题栏返回
     *
     * @param item 菜单项
     * @return true：事件已处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This is the up arrow enabled in onCreate. It is handled as a back press and consumed.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        // Five ids open detail screens, two ask for a fixed overtime period, two pick the rank
        // list, and one opens the range picker. Any other id does nothing.
        switch (view.getId())
        {
            //有效人员统计跳转
            case R.id.statistics_active_staff:
                toActivity(StatisticsActiveActivity.class);
                break;
            //考勤异常统计跳转
            case R.id.statistics_abnormal:
                toActivity(StatisticsAbnormalActivity.class);
                break;
            //班组人员动态统计跳转
            case R.id.statistics_workdynamics:
                toActivity(StatisticsWorkdynamicsActivity.class);
                break;
            //人员考勤统计跳转
            case R.id.statistics_attendance:
                toActivity(StatisticsAttendanceActivity.class);
                break;
            //统计详情跳转
            case R.id.statistics_data_detail:
                toActivity(StatisticsDataDetailActivity.class);
                break;

                //更新人员加班统计图表以及下面列表发现 七日
            case R.id.statistics_overtime_week:
                // dateMode 1 is sent with no range map, because the presenter adds sDate and eDate
                // only in mode 3. The tab styling below changes at once, while the chart keeps its
                // old data until the response arrives.
                mPresenter.getOpOvertimeStatisticsInfo(1, null);
                week.setTextColor(Color.WHITE);
                week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                month.setTextColor(getResources().getColor(R.color.colorText1));
                month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            //更新人员加班统计图表以及下面列表发现 本月
            case R.id.statistics_overtime_month:
                mPresenter.getOpOvertimeStatisticsInfo(2, null);
                month.setTextColor(Color.WHITE);
                month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                week.setTextColor(getResources().getColor(R.color.colorText1));
                week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);

                break;


            //更新加班正常展示方式（分析正常OR异常）
            case R.id.statistics_work_hour:

                // The new adapter wraps workTimeList, the same list object the index response
                // appends to. A tap before that response shows an empty list.
                adapter=new MyStatisticsOvertimeAdapter(FEStatisticsActivity.this,workTimeList);
                listView.setAdapter(adapter);
                workhour.setTextColor(Color.WHITE);
                workhour.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                overtime.setTextColor(getResources().getColor(R.color.colorText1));
                overtime.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;
            //更新加班异常展示方式（分析正常OR异常）
            case R.id.statistics_overtime:
                // Same swap, over overtimeCountList.
                adapter=new MyStatisticsOvertimeAdapter(FEStatisticsActivity.this,overtimeCountList);
                listView.setAdapter(adapter);
                overtime.setTextColor(Color.WHITE);
                overtime.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_selected);
                workhour.setTextColor(getResources().getColor(R.color.colorText1));
                workhour.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                break;

            //加班的查询时间
            case R.id.statistics_overtime_selectTime:

                PopupWindowForCalendar windowForCalendarWeb=new PopupWindowForCalendar(FEStatisticsActivity.this);
                windowForCalendarWeb.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                    @Override
                    public void setDateString(String dateStart,String dateEnd) {

                        //判断结束时间与开始时间是否大于30天
                        if (isThirtyDay(dateStart,dateEnd)){
                            // isThirtyDay parses both strings as yyyy-MM-dd. A range longer than
                            // 30 days only shows this toast, and the labels, tabs and chart keep
                            // their previous state.
                            Toast.makeText(FEStatisticsActivity.this, "开始日期与结束日期最大间隔30天", Toast.LENGTH_SHORT).show();
                        }else {
                            // These labels are set now and overwritten later by the sDate and
                            // eDate the server returns.
                            startTime.setText(dateStart);
                            endTime.setText(dateEnd);
                            // The presenter reads sDate and eDate by key, so the LinkedHashMap
                            // order only affects the logged text.
                            Map<String,String> date=new LinkedHashMap<>();
                            date.put("sDate",dateStart);
                            date.put("eDate",dateEnd);
                            Log.d(TAG,"人员加班统计上传信息 "+date.toString());
                            // Mode 3 is the only mode in which the presenter copies sDate and
                            // eDate into the request body.
                            mPresenter.getOpOvertimeStatisticsInfo(3, date);
                            // While a custom range is shown, neither period tab is styled as
                            // selected.
                            month.setTextColor(getResources().getColor(R.color.colorText1));
                            month.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                            week.setTextColor(getResources().getColor(R.color.colorText1));
                            week.setBackgroundResource(R.drawable.frame_fra_people_sort_tabitem_unselected);
                        }
                    }

                });
                windowForCalendarWeb.getPopupWindow(view, false, false);
                break;

            default:
                break;
        }
    }

    //页跳转
    private void toActivity(Class entryClass)
    {
        // overridePendingTransition is called right after startActivity, so the slide-in animation
        // replaces the default for this switch.
        Intent intent = new Intent(this, entryClass);
        startActivity(intent);
        // 实现滑入效果，添加切换动画
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
    }


    /**
     * The presenter calls this on the main thread when the index request returns success 1. Each
     * getString, getJSONObject or getJSONArray throws JSONException on a missing key. The first
     * failure stops the fill, so widgets set before it keep their new values and later ones are
     * left unchanged.
     */
    @Override
    public void setStatisticsIndexInfo(JSONObject info) {

        Log.d(TAG, "-----------setStatisticsIndexInfo()-----------");
        try {
            //部门排名展示
            String rankStatisticsInfo=info.getString("rankStatisticsInfo");
            ((TextView)findViewById(R.id.statistics_rankStatisticsInfo))
                    .setText(rankStatisticsInfo);
            //人员信息统计index
            JSONObject opActiveInfo=info.getJSONObject("opActiveInfo");
            //组织人员数
            String orgStaffNum=opActiveInfo.getString("orgStaffNum");
            stafftotal .setText(orgStaffNum);
            //有效人员数
            String activeStaffNum=opActiveInfo.getString("activeStaffNum");
            activetotal.setText(activeStaffNum);
            //上次更新时间
            String finalUpdateTime=opActiveInfo.getString("finalUpdateTime");
            ((TextView)findViewById(R.id.statistics_active_finalUpdateTime))
                    .setText(getString(R.string.statistics_active_finalUpdateTime)+finalUpdateTime);
            //上班时间排名
            JSONArray workTimeRankList=info.getJSONArray("workTimeRankList");
            //判断上班时间的返回值
            if (workTimeRankList.length()>0){
                // Each rank item becomes a map with staffId, staffName, orgName and
                // statisticsInfo. It is appended to workTimeList, the list the work-hour tab
                // shows.
                for (int i = 0; i <workTimeRankList.length() ; i++) {
                    Map<String,String> work=new HashMap<>();
                    work.put("staffId",workTimeRankList.getJSONObject(i).getString("staffId"));
                    work.put("staffName",workTimeRankList.getJSONObject(i).getString("staffName"));
                    work.put("orgName",workTimeRankList.getJSONObject(i).getString("orgName"));
                    work.put("statisticsInfo",workTimeRankList.getJSONObject(i).getString("statisticsInfo"));
                    workTimeList.add(work);
                }
            }
            //加班次数排名
            JSONArray overtimeCountRankList=info.getJSONArray("overtimeCountRankList");
            //判断加班次数的返回值
            if (overtimeCountRankList.length()>0){
                // Built the same way, into overtimeCountList.
                for (int i = 0; i <overtimeCountRankList.length() ; i++) {
                    Map<String,String> count=new HashMap<>();
                    count.put("staffId",overtimeCountRankList.getJSONObject(i).getString("staffId"));
                    count.put("staffName",overtimeCountRankList.getJSONObject(i).getString("staffName"));
                    count.put("orgName",overtimeCountRankList.getJSONObject(i).getString("orgName"));
                    count.put("statisticsInfo",overtimeCountRankList.getJSONObject(i).getString("statisticsInfo"));
                    overtimeCountList.add(count);
                }
            }
            // An adapter is created here only when none exists, that is, when no rank tab was
            // tapped earlier. Otherwise the current adapter and its list stay in place.
            if (adapter==null){
                //设置初始值的；适配器与默认的选择组件
                adapter=new MyStatisticsOvertimeAdapter(FEStatisticsActivity.this,overtimeCountList);
                listView.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread for a successful overtime response. It copies sDate and eDate into
     * the labels, turns each item of overtimeStatisticsList into an x label from date and a y
     * count from overtimeOpNum, and gives both lists to the chart.
     */
    @Override
    public void setOpOvertimeStatisticsInfo(JSONObject opOvertime) {

        Log.d(TAG, "-----------setOpOvertimeStatisticsInfo()-----------"+opOvertime.toString());


        try {
            JSONArray overtimeStatisticsList=opOvertime.getJSONArray("overtimeStatisticsList");
            startTime.setText(opOvertime.getString("sDate"));
            endTime.setText(opOvertime.getString("eDate"));
            chartView =  findViewById(R.id.mychartview);
            xValues=new ArrayList<>();
            yValues=new ArrayList<>();
            if (overtimeStatisticsList.length()>0)
            {
                for (int i = 0; i <overtimeStatisticsList.length(); i++)
                {
                    xValues.add(overtimeStatisticsList.getJSONObject(i).getString("date"));
                    // overtimeOpNum is read as a string and parsed, so "12" becomes the point 12.
                    yValues.add(Integer.parseInt(overtimeStatisticsList.getJSONObject(i).getString("overtimeOpNum")));
                }
            }

            //设置属性
            chartView.setMaxValueY(Integer.parseInt(opOvertime.getString("opNumAxisMax")));
            // The Y axis runs from 0 up to opNumAxisMax, which also arrives as a string and is
            // parsed with Integer.parseInt.
            chartView.setMinValueY(0);
            // These are the lists from this response, empty when it has no chart points.
            chartView.setYValues(yValues);
            chartView.setXValues(xValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setPresenter(FEStatisticsActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    /**
     * 判断开始日期与结束日期是否大于30天
     *
     * @param dateStart 开始日期
     * @param dateEnd   结束日期
     * @return 间隔是否大于30天
     */
    private boolean isThirtyDay(String dateStart, String dateEnd) {
        // Dates must be "yyyy-MM-dd" and are parsed in local time. If a daylight-saving change
        // falls inside the range, the gap is an hour short. Rounding to whole days absorbs that hour.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        // This stays 0 when either string fails to parse, so a date that cannot be read counts as
        // within 30 days and the range is accepted.
        long thirtyDay=0;
        try {
            Date dateS =format.parse(dateStart);
            Date dateE =format.parse(dateEnd);
            // The millisecond gap is divided by 86,400,000 per day and rounded. Dates 31 days
            // apart give 31, which is over 30 and rejected; 30 days apart gives 30 and is
            // accepted. An end before the start gives a negative count, which is never over 30.
            thirtyDay=  Math.round((dateE.getTime()-dateS.getTime())/(60 * 60 * 24 * 1000.0));
            Log.d(TAG, "-----------isThirtyDay()-----------" +thirtyDay+(thirtyDay>30));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return thirtyDay>30;
    }

}
