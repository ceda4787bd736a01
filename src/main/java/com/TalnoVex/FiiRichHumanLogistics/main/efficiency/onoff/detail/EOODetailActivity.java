/*
 * Shows one staff member's on/off-duty detail for a day and lets the user pick another day. The
 * "staffOnOffInfo" extra is a list whose index 0 is the staff id and index 1 the date; onCreate
 * hands it to the presenter through setOnOff. The presenter calls setOnOffDetail back on the main
 * thread with the reply JSON, which fills the header, status, position or vacation fields, the
 * location link and the per-area list. The date picker writes the chosen day into that same list
 * and reloads. The position icon opens the location screen with the URL built during the last
 * successful load.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.onoff.detail;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyOnOffExpandableListAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.item.OnOffDetailList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.people.detail.detail.location.FDLocationActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EOODetailActivity extends MainApplication implements EOODetailActivity_Contract.View {
    private static final String TAG = "[FMP]" + EOODetailActivity.class.getSimpleName();

    private ImageViewForRoundByXfermode portrait;
    private TextView name;
    private TextView job;
    private TextView group;
    private TextView statustext;
    private TextView status;
    /**
     * Colors captured from the layout in onCreate, before anything turns them red, so a later load
     * can put the status text back to normal.
     */
    private ColorStateList statustextColors;
    private ColorStateList statusColors;
    private TextView worktext;
    private TextView workhour;
    private TextView positiontext;
    private TextView position;
    private ImageView positionicon;
    private TextView date;
    private ExpandableListView listView;
    /**
     * Request parameters shared with the presenter: index 0 is the staff id and index 1 the date
     * as "yyyy-MM-dd". The date picker changes index 1 in place.
     */
    private ArrayList<String> list;

    private EOODetailActivity_Contract.Presenter mPresenter;
    /**
     * Built in setOnOffDetail and read by the position icon's click. It stays null until a reply
     * has been parsed that far.
     */
    private String locationUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "-----------onCreate()-----------");
        setContentView(R.layout.fragment_onoff_detail);
        // The presenter has to exist before setOnOff is called at the end of onCreate, which is
        // also the only thing that guards that call.
        setPresenter(new EOODetailActivity_Presenter(this, this));
        list = getIntent().getStringArrayListExtra("staffOnOffInfo");
        Log.d(TAG, "上页传输信息：" + list);

        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true); // 添加默认的返回图标
        }

        portrait = findViewById(R.id.onoff_detail_portrait);
        name = findViewById(R.id.onoff_detail_name);
        job = findViewById(R.id.onoff_detail_job);
        group = findViewById(R.id.onoff_detail_group);
        statustext = findViewById(R.id.onoff_detail_text1);
        status = findViewById(R.id.onoff_detail_mystatus);
        statustextColors = statustext.getTextColors();
        statusColors = status.getTextColors();
        worktext = findViewById(R.id.onoff_detail_text3);
        workhour = findViewById(R.id.onoff_detail_worked);
        positiontext = findViewById(R.id.onoff_detail_text5);
        position = findViewById(R.id.onoff_detail_myposition);
        positionicon = findViewById(R.id.onoff_detail_positionicon);
        date = findViewById(R.id.onoff_detail_date);
        // Only the date view is wired here; the position icon gets the same listener later, in
        // setOnOffDetail, and only when a position is known.
        date.setOnClickListener(listener);
        listView = findViewById(R.id.onoff_detail_listview);
        // 去掉分组指示器
        listView.setGroupIndicator(null);
        listView.setChildIndicator(null);
        // 设置数据
        if (mPresenter != null) {
            mPresenter.setOnOff(list);
        }
    }

    /**
     * Shared by the date view and the position icon, telling them apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.onoff_detail_date:
                    Calendar ca = Calendar.getInstance();
                    DatePickerDialog dialog = new DatePickerDialog(Objects.requireNonNull(EOODetailActivity.this), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // The picker's month is zero-based, hence +1. Month index 2 and day 5
                            // become "03" and "05", giving "yyyy-03-05".
                            String m = String.valueOf(month + 1);
                            String d = String.valueOf(dayOfMonth);
                            String strDate = year + "-" + (month + 1 < 10 ? ("0" + m) : m) + "-" + (dayOfMonth < 10 ? ("0" + d) : d);

                            // Index 1 is sent as sDate, so overwriting it and calling setOnOff
                            // reloads the page for the chosen day.
                            list.set(1, strDate);
                            setLoadingIndicator(true);
                            mPresenter.setOnOff(list);
                        }
                    }, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), ca.get(Calendar.DAY_OF_MONTH));
                    // Capping the picker at the current time keeps future days from being chosen.
                    dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                    dialog.show();
                    break;
                case R.id.onoff_detail_positionicon:
                    intent = new Intent(EOODetailActivity.this, FDLocationActivity.class);
                    // locationUrl is the value from the most recent parsed reply.
                    intent.putExtra("locationUrl", locationUrl);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setPresenter(EOODetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;
    }

    @Override
    public void setOnOffDetail(final JSONObject object) {
        Log.d(TAG, "-----------setOnOffDetail()-----------");
        Log.d(TAG, "在脱岗详情页面下载信息 " + object.toString());

        try {
            TextView noDataHint = findViewById(R.id.onoff_noData);
            noDataHint.setVisibility(View.GONE);

            // A JSON null read with getString comes back as the text "null", so both an empty path
            // and "null" fall back to the default portrait. A real path still shows that drawable
            // while loading or on error.
            if (object.getString("staffPicPath").isEmpty() || object.getString("staffPicPath").equals("null")) {
                Picasso.with(this)
                        .load(R.drawable.mine_portrait)
                        .into(portrait);
            } else {
                Picasso.with(this)
                        .load(object.getString("staffPicPath"))
                        .placeholder(R.drawable.mine_portrait)
                        .error(R.drawable.mine_portrait)
                        .into(portrait);
            }
            name.setText(object.getString("staffName"));
            job.setText(object.getString("workAssignment"));
            group.setText(object.getString("groupInfo"));
            date.setText(object.getString("date"));
            // Flag 3 turns the status label and value red. Any other flag restores the colors
            // captured in onCreate, because a reload can reuse views that an earlier reply made
            // red.
            if (object.getInt("onOffLineFlag") == 3) {
                statustext.setTextColor(android.graphics.Color.RED);
                status.setTextColor(android.graphics.Color.RED);
            } else {
                statustext.setTextColor(statustextColors);
                status.setTextColor(statusColors);
            }
            if (object.getInt("onOffLineFlag") == 4) { // 休假
                worktext.setText(R.string.detail_vacationtime);
                final JSONObject objectVacation = object.getJSONObject("vacationInfo");
                // Vacation range shown as start date, the eoodetail_dao string, then end date.
                workhour.setText(objectVacation.getString("vacationSdate") + getString(R.string.eoodetail_dao) + objectVacation.getString("vacationEdate"));
                positiontext.setText(R.string.detail_vacationreason);
                // 休假情况下不显示位置图标
                positionicon.setVisibility(View.GONE);
                position.setText(objectVacation.getString("vacationReason"));
                // The reason view may be too small for the full text, so tapping it shows the
                // whole reason in a dialog that touching outside does not close.
                position.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EOODetailActivity.this);
                        try {
                            alertDialogBuilder.setTitle(R.string.detail_vacationreason)
                                    .setMessage(objectVacation.getString("vacationReason"))
                                    .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show()
                                    .setCanceledOnTouchOutside(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Views are reused when another date is loaded, so this branch undoes the vacation
                // branch: it restores the labels, shows the icon again and drops the reason click
                // handler.
                worktext.setText(R.string.onoff_detail_workedtime);
                workhour.setText(object.getString("effectWorkInfo"));
                status.setText(object.getString("onOffLineInfo"));
                positiontext.setText(R.string.detail_myposition);
                positionicon.setVisibility(View.VISIBLE);
                position.setOnClickListener(null);
                position.setText(object.getJSONObject("staffLocationInfo").getString("locationName"));
                // The icon is clickable only when the server's location name differs from the
                // app's "cannot get position" text.
                if (!position.getText().toString().equals(getString(R.string.eoodetail_cannot_getposition))) {
                    positionicon.setOnClickListener(listener);
                } else {
                    positionicon.setOnClickListener(null);
                }
            }

            // staffLocationInfo is read for every flag, vacation included. If the key is missing,
            // the JSONException skips the link and area list below, and those keep their values
            // from the previous load.
            JSONObject jsonObject = object.getJSONObject("staffLocationInfo");
            Map<String, String> jsonMap = new LinkedHashMap<>();
            jsonMap.put("staffName", Uri.encode(object.getString("staffName")));
            jsonMap.put("locationCodeId", jsonObject.getString("locationCodeId"));
            jsonMap.put("floorCodeId", jsonObject.getString("floorCodeId"));
            jsonMap.put("mapId", jsonObject.getString("mapId"));
            jsonMap.put("x", jsonObject.getString("x"));
            jsonMap.put("y", jsonObject.getString("y"));
            // A LinkedHashMap prints as "{k1=v1, k2=v2}". Removing the braces and turning ", "
            // into "&" gives "staffName=…&locationCodeId=…&floorCodeId=…&mapId=…&x=…&y=…" in
            // insertion order. Only staffName is URI-encoded.
            String dataT = jsonMap.toString().substring(1, jsonMap.toString().length() - 1).replace(", ", "&");
            locationUrl = jsonObject.getString("locationMapUrl") + "?" + dataT;

            Log.d(TAG, locationUrl);

            JSONArray arrayArea = object.getJSONArray("areaInfo");
            ArrayList<OnOffDetailList> listBean = new ArrayList<>();
            // Builds one OnOffDetailList per area. Each holds its in/out periods as ordered
            // start/end maps, in the order the server sent them.
            if (arrayArea.length() > 0) {
                for (int index = 0; index < arrayArea.length(); index++) {
                    OnOffDetailList bean = new OnOffDetailList();
                    JSONObject obj = arrayArea.getJSONObject(index);

                    bean.name = obj.getString("areaName");
                    bean.flag = obj.getInt("onOffDutyFlag");
                    bean.time = obj.getString("areaEffectWorkTime");

                    JSONArray arrayStatus = obj.getJSONArray("areaInoutInfo");
                    ArrayList<Map<String, String>> arrlist = new ArrayList<>();
                    for (int i = 0; i < arrayStatus.length(); i++) {
                        JSONObject json = arrayStatus.getJSONObject(i);
                        Map<String, String> map = new LinkedHashMap<>();
                        map.put("start", json.getString("start"));
                        map.put("end", json.getString("end"));
                        arrlist.add(map);
                    }
                    bean.statusList = arrlist;
                    listBean.add(bean);
                }
                // A new adapter is set on every load, which replaces whatever the previous date
                // showed.
                MyOnOffExpandableListAdapter adapter = new MyOnOffExpandableListAdapter(EOODetailActivity.this, listBean);
                listView.setAdapter(adapter);
            } else {
                // With no areas, an empty adapter is set on the list.
                listView.setAdapter(new MyOnOffExpandableListAdapter(EOODetailActivity.this, listBean));
                // The no-data hint, hidden at the start of every load, is shown again only when
                // the reply has no areas.
                noDataHint.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // A parse error leaves the views filled only up to the failing key, and the no-data
            // hint stays hidden.
            e.printStackTrace();
        }
    }
}
