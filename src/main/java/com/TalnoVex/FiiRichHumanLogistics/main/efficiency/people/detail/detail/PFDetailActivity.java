/*
 * Shows one staff member's detail: portrait, job and shift, current status, worked time or leave
 * period, location, the day's in/out records, a work-time chart, and links to a location map and a
 * heat map. onCreate binds the views, creates the presenter and passes it the staff info list from
 * the intent. The presenter answers through setOperatorDetail, which fills the views from one JSON
 * object. Tapping the date opens a picker that writes the chosen day into the same list and asks
 * the presenter again, so the page reloads for that day. Both map URLs are built in
 * setOperatorDetail and opened through the shared click listener.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyPeopleDetailArrayAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleInoutList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ViewForDetailCircularStatistics;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PFDetailActivity extends MainApplication implements PFDetailActivity_Contract.View {

    private static final String TAG = "[FMP]" + PFDetailActivity.class.getSimpleName();
    private PFDetailActivity_Contract.Presenter mPresenter;
    private ImageViewForRoundByXfermode portrait;
    private TextView name, job, group, classInfo, status, workhour, position, timeInfo;
    private TextView worktext, hourtext, positiontext;
    private ImageView hotchart, positionicon;
    private ListViewForScroll listView;
    private ViewForDetailCircularStatistics circular;
    /**
     * Staff info from the intent; index 1 holds the date and is overwritten by the date picker
     * before each reload.
     */
    private ArrayList<String> list;
    /**
     * Both are built in setOperatorDetail and are null until the first reply, which is why their
     * click handlers are attached only there.
     */
    private String locationUrl, hotChartUrl;
    /**
     * Original status text colors, kept so a later reload can undo the red used for flags 1 and 3.
     */
    private ColorStateList statusColors;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        setContentView(R.layout.fragment_people_detail_detail);
        // The presenter is created first but asked for data only after every view is found, since
        // setOperatorDetail writes to them.
        setPresenter(new PFDetailActivity_Presenter(this, this));

        list = getIntent().getStringArrayListExtra("staffInfo");
        Log.d(TAG, "上页传输信息：" + list);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        portrait = findViewById(R.id.detail_detail_portrait);
        name = findViewById(R.id.detail_detail_name);
        job = findViewById(R.id.detail_detail_job);
        group = findViewById(R.id.detail_detail_group);
        classInfo = findViewById(R.id.detail_detail_classinfo);
        status = findViewById(R.id.detail_detail_status);
        statusColors = status.getTextColors();
        worktext = findViewById(R.id.detail_detail_text2);
        workhour = findViewById(R.id.detail_detail_worked);
        hourtext = findViewById(R.id.detail_detail_text3);
        positiontext = findViewById(R.id.detail_detail_text4);
        position = findViewById(R.id.detail_detail_myposition);
        positionicon = findViewById(R.id.detail_detail_positionicon);
        timeInfo = findViewById(R.id.detail_detail_timeinfo);
        timeInfo.setOnClickListener(listener);
        listView = findViewById(R.id.detail_detail_listview);
        listView.setFocusable(false);
        hotchart = findViewById(R.id.detail_detail_hotchart);
        circular = findViewById(R.id.detail_detail_chart);
        // mPresenter was set just above, so this check only guards against setPresenter being
        // given null.
        if (null != mPresenter) {
            mPresenter.setOperator(list);
        }

    }

    /**
     * One listener shared by the date text, the position icon and the heat-map image. The last two
     * get it only once their URLs exist.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.detail_detail_timeinfo:
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog pickerDialog = new DatePickerDialog(Objects.requireNonNull(PFDetailActivity.this), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            String monthString, dayString;
                            // DatePicker months are zero-based, hence month + 1. Month and day are
                            // zero-padded, so month 2 and day 7 give "-03-07" after the year.
                            monthString = String.valueOf(month + 1);
                            dayString = String.valueOf(dayOfMonth);
                            String eSDate = year + "-" + ((month + 1) < 10 ? ("0" + monthString) : monthString) + "-" + (dayOfMonth < 10 ? ("0" + dayString) : dayString);
                            // Replace the date in the staff info, then reload the page through the
                            // presenter for the chosen day.
                            list.set(1, eSDate);
                            setLoadingIndicator(true);
                            mPresenter.setOperator(list);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    // Days after today cannot be chosen.
                    pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    pickerDialog.show();
                    break;
                case R.id.detail_detail_positionicon:
                    Intent locationIntent = new Intent(PFDetailActivity.this, FDLocationActivity.class);
                    locationIntent.putExtra("locationUrl", locationUrl);
                    startActivity(locationIntent);
                    break;
                case R.id.detail_detail_hotchart:
                    Intent hotIntent = new Intent(PFDetailActivity.this, FDLocationActivity.class);
                    hotIntent.putExtra("locationUrl", hotChartUrl);
                    startActivity(hotIntent);
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(PFDetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;

    }

    @Override
    public void setOperatorDetail(JSONObject jsonObject) {
        Log.d(TAG, "-----------setOperatorDetail()-----------");
        Log.d(TAG, "人员详情页面下载信息 " + jsonObject.toString());
        try {
            // A missing picture comes as an empty string or the text null; both use the default
            // portrait, and a failed load also falls back to it.
            if (jsonObject.getString("staffPicPath").isEmpty() || jsonObject.getString("staffPicPath").equals("null")) {
                Picasso.with(this).load(R.drawable.mine_portrait).into(portrait);
            } else {
                Picasso.with(this).load(jsonObject.getString("staffPicPath")).placeholder(R.drawable.mine_portrait).error(R.drawable.mine_portrait).into(portrait);
            }
            name.setText(jsonObject.getString("staffName"));
            job.setText(jsonObject.getString("workAssignment"));
            group.setText(jsonObject.getString("groupInfo"));
            classInfo.setText(jsonObject.getString("classInfo"));

            // The text null leaves the previous status text in place.
            if (!jsonObject.getString("staffNowStatus").equals("null")) {
                status.setText(jsonObject.getString("staffNowStatus"));
            }

            // Flags 1 and 3 show the status in red. Other flags use the layout's original color.
            if (jsonObject.getInt("staffNowFlag") == 1 || jsonObject.getInt("staffNowFlag") == 3) {
                status.setTextColor(Color.RED);
            } else {
                status.setTextColor(statusColors);
            }

            JSONObject locationObject = jsonObject.getJSONObject("staffLocationInfo");

            // Flags 4 and 5 show a date range and a reason in place of worked time and location.
            // Flag 4 uses the vacation labels and 5 the out-of-work labels, and every other flag
            // shows worked time and location.
            if (jsonObject.getInt("staffNowFlag") != 4 && jsonObject.getInt("staffNowFlag") != 5) {
                worktext.setText(R.string.detail_workedtime);
                workhour.setText(jsonObject.getString("effectWorkInfo"));
                hourtext.setVisibility(View.VISIBLE);
                positiontext.setText(R.string.detail_myposition);
                positionicon.setVisibility(View.VISIBLE);
                position.setText(locationObject.getString("locationName"));
                // Clear any reason-dialog handler left on this field by an earlier reload with
                // flag 4 or 5.
                position.setOnClickListener(null);
                // The icon opens the map only when a real location name came back. For the fixed
                // not-found text it stays visible but does nothing.
                if (!position.getText().toString().equals("无法取得目前位置")) {
                    positionicon.setOnClickListener(listener);
                } else {
                    positionicon.setOnClickListener(null);
                }
            } else {
                if (jsonObject.getInt("staffNowFlag") == 4) {
                    worktext.setText(R.string.detail_vacationtime);
                    positiontext.setText(R.string.detail_vacationreason);
                } else {
                    worktext.setText(R.string.detail_outworktime);
                    positiontext.setText(R.string.detail_outworkreason);
                }

                hourtext.setVisibility(View.GONE);
                final JSONObject objectVacation = jsonObject.getJSONObject("vacationInfo");

                // Shows the leave period as the start date, the linking word from resources, then
                // the end date.
                workhour.setText(objectVacation.getString("vacationSdate") + getString(R.string.eoodetail_dao) + objectVacation.getString("vacationEdate"));
                positionicon.setVisibility(View.GONE);
                position.setText(objectVacation.getString("vacationReason"));

                // The reason may be longer than the field, so tapping it shows the full text in a
                // dialog that outside taps do not close.
                position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PFDetailActivity.this);
                        try {
                            builder.setMessage(objectVacation.getString("vacationReason"))
                                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Query parameters for the location map, kept in insertion order by the LinkedHashMap;
            // each value is URL-encoded.
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("staffName", Uri.encode(jsonObject.getString("staffName")));
            map.put("locationCodeId", Uri.encode(locationObject.getString("locationCodeId")));
            map.put("floorCodeId", Uri.encode(locationObject.getString("floorCodeId")));
            map.put("mapId", Uri.encode(locationObject.getString("mapId")));
            map.put("x", Uri.encode(locationObject.getString("x")));
            map.put("y", Uri.encode(locationObject.getString("y")));
            // A map prints as {k1=v1, k2=v2}, so dropping the braces and turning each ", " into &
            // gives k1=v1&k2=v2. Uri.encode escapes spaces and commas inside the values, so ", "
            // only appears between entries.
            String lo = map.toString().substring(1, map.toString().length() - 1).replace(", ", "&");
            locationUrl = locationObject.getString("locationMapUrl") + "?" + lo;
            Log.d(TAG, "当前位置链接：" + locationUrl);

            JSONObject inoutObject = jsonObject.getJSONObject("inoutInfo");
            timeInfo.setText(inoutObject.getString("dateTimeInfo"));

            JSONArray array = inoutObject.getJSONArray("inoutData");

            List<PeopleInoutList> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                PeopleInoutList peopleInoutList = new PeopleInoutList();
                JSONObject objectLower = array.getJSONObject(i);
                // Records with attendanceFlag 0 are left out of the list; the area name is padded
                // with one space on each side.
                if (objectLower.getInt("attendanceFlag") != 0) {
                    peopleInoutList.setRecordDetails(objectLower.getString("inoutTime"), objectLower.getInt("inoutStatus"), " " + objectLower.getString("areaName") + " ", objectLower.getString("attendanceMsg"));
                    peopleInoutList.setFlag(objectLower.getInt("attendanceFlag"));
                    peopleInoutList.setStaffPicPath(objectLower.getString("staffPicPath"));
                    list.add(peopleInoutList);
                }
            }

            MyPeopleDetailArrayAdapter adapter = new MyPeopleDetailArrayAdapter(this, R.layout.fragment_people_detail_detail_listitem, list);
            listView.setAdapter(adapter);

            hotchart.setOnClickListener(listener);
            // The date text uses the year, month and day characters. Replacing them with dashes
            // leaves unpadded numbers and a trailing dash, which parse accepts and ignores.
            // Formatting back gives a zero-padded yyyy-MM-dd for the heat-map query.
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String hotCartTime = formatDate.format(formatDate.parse(inoutObject.getString("dateTimeInfo").replace("年", "-").replace("月", "-").replace("日", "-")));
            hotChartUrl = jsonObject.getString("heatMapUrl") + "?staffId=" + jsonObject.getString("staffId") + "&eTime=" + hotCartTime;
            Log.d(TAG, "热力图链接：" + hotChartUrl);
            JSONObject workAnalysis = jsonObject.getJSONObject("workAnalysisInfo");
            // The chart takes effective, remaining and total work time as floats, and invalidate
            // then forces it to redraw with them.
            circular.setNumber((float) workAnalysis.getDouble("effectWorkTime"), (float) workAnalysis.getDouble("leftWorkTime"), (float) workAnalysis.getDouble("totalWorkTime"));

            circular.invalidate();
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }
    }
}
