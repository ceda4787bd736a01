/*
 * Collects a visitor application and hands it to the presenter for creation. The application holds
 * the visit dates and times, company and location, visiting unit, reason, receptionist and a list
 * of visitors. Company choice and visitor entry happen in child screens started for a result;
 * onActivityResult folds their answers back into areaList and visitorList and rebuilds the list
 * adapter. Default info arriving through setApplicationDefaultInfo fills the receptionist fields
 * while the switch is on. On submit, every field is checked, each visitor is stamped with the
 * visit times, and createSuccess closes the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyVisitorAddAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ListViewForScroll;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.addvisitor.VisitorApplicationAddActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.PreferencesUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorApplicationActivity extends MainApplication implements VisitorApplicationActivity_Contract.View {
    private static final String TAG = "[FMP]" + VisitorApplicationActivity.class.getSimpleName();
    private VisitorApplicationActivity_Contract.Presenter mPresenter;
    private MyVisitorAddAdapter addAdapter;
    private EditText visitorUnit, reason, receptionistName, receptionistPhone;
    private TextView sDate, eDate,sTime, eTime, add,companyName,locationName;
    private Switch mSwitch;
    private Button submit;
    private ListViewForScroll listview;
    /**
     * Default application info from the presenter. It is null until setApplicationDefaultInfo
     * runs, and setSwitch does nothing while it is null.
     */
    private JSONObject object;
    private SharedPreferences sp;
    /**
     * Area names of the picked company, offered as the location choices. The list is replaced on
     * each company pick.
     */
    private List<String> areaList = new ArrayList<>();
    /**
     * Visitor entries in display order. Their positions match the list rows, which the edit and
     * delete results use as indices.
     */
    private List<Map<String,String>> visitorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_visitor_application);
        // The presenter is set before initView, but start runs only after the widgets are bound,
        // so any view callback it triggers finds them.
        setPresenter(new VisitorApplicationActivity_Presenter(this, this));
        sp = getSharedPreferences("FiiRichHumanInfo", MODE_PRIVATE);
        initView();
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    private void initView() {
        initToolbar();
        sDate = findViewById(R.id.visitor_application_starttime_date);
        eDate = findViewById(R.id.visitor_application_endtime_date);
        sTime = findViewById(R.id.visitor_application_starttime_time);
        eTime = findViewById(R.id.visitor_application_endtime_time);
        companyName = findViewById(R.id.visitor_application_companyName);
        locationName = findViewById(R.id.visitor_application_locationName);
        visitorUnit = findViewById(R.id.visitor_application_visitorUnit);
        reason = findViewById(R.id.visitor_application_applicationContent);
        receptionistName = findViewById(R.id.visitor_application_receptionistName);
        receptionistPhone = findViewById(R.id.visitor_application_receptionistPhone);
        mSwitch = findViewById(R.id.visitor_application_switch);
        listview = findViewById(R.id.visitor_application_listview);
        add = findViewById(R.id.visitor_application_add);
        submit = findViewById(R.id.visitor_application_submit);

        sDate.setOnClickListener(dateListener);
        eDate.setOnClickListener(dateListener);
        sTime.setOnClickListener(timeListener); 
        eTime.setOnClickListener(timeListener);
        companyName.setOnClickListener(listener);
        locationName.setOnClickListener(listener);
        mSwitch.setOnClickListener(listener);
        add.setOnClickListener(listener);
        submit.setOnClickListener(listener);
        listview.setOnItemClickListener(itemClickListener);
        // setChecked does not fire the click listener, so setSwitch does not run here; the
        // receptionist fields are filled when default info arrives.
        mSwitch.setChecked(true);//默认选中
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == flagConstants.Visitor_Add_Company && resultCode == RESULT_OK){//返回添加公司信息
            try {
                // The picked company's areaList is JSON text of objects, and only each object's
                // areaName is kept; for example, two objects give two location choices.
                JSONArray array = new JSONArray(data.getStringExtra("areaList"));
                companyName.setText(data.getStringExtra("cmpSimplifiedName"));
                // The area list and the chosen location are reset for the newly picked company.
                locationName.setText("");
                areaList = new ArrayList<>();
                if (array.length() > 0 ){
                    for(int i=0;i<array.length();i++){
                        areaList.add(array.getJSONObject(i).getString("areaName"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestCode == flagConstants.Visitor_Add_VisitorList && resultCode == RESULT_OK){//返回添加访客
            //拿到添加好的访客信息
            Map<String,String> map = (Map<String, String>) data.getSerializableExtra("visitor");
            //放到访客列表中
            visitorList.add(map);
            // The adapter is rebuilt over the same list after each change so the ListView shows
            // the current rows.
            addAdapter = new MyVisitorAddAdapter(this,visitorList);
            listview.setAdapter(addAdapter);
        }else if (requestCode == flagConstants.Visitor_Edit_VisitorList && resultCode == RESULT_OK){//返回更新访客
            //拿到修改好的访客信息
            Map<String,String> map = (Map<String, String>) data.getSerializableExtra("visitor");
            // position is the row index sent when the edit screen was opened, so the edited map
            // replaces that same entry.
            int position = data.getIntExtra("position",-1);
            //放到访客列表中
            visitorList.set(position,map);
            addAdapter = new MyVisitorAddAdapter(this,visitorList);
            listview.setAdapter(addAdapter);
        }else if (requestCode == flagConstants.Visitor_Edit_VisitorList && resultCode == flagConstants.Visitor_Edit_VisitorList){//返回删除访客
            // The edit screen signals a deletion by returning the Visitor_Edit_VisitorList
            // constant itself as the result code, with the row index to remove.
            int position = data.getIntExtra("position",-1);
            //从访客列表中移除
            visitorList.remove(position);
            addAdapter = new MyVisitorAddAdapter(this,visitorList);
            listview.setAdapter(addAdapter);
        }
    }

    /**
     *日期选择
     */
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HidekeyBordUtil.hideKeyBoard(VisitorApplicationActivity.this, sDate);
            // When a start date is already shown, both shown dates are parsed as yyyy-MM-dd and
            // set as a range on a MyCalendar. A parse failure is only logged.
            if (!sDate.getText().toString().isEmpty()) {//有初始日期
                MyCalendar myCalendar = new MyCalendar(VisitorApplicationActivity.this);
                myCalendar.setSingleSelected(false);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                try {
                    Date sd = sdf.parse(sDate.getText().toString());
                    Date ed = sdf.parse(eDate.getText().toString());
                    myCalendar.selectSDate(sd);
                    myCalendar.selectEDate(ed);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The popup's callback writes start and end together, so the two date fields are
            // always set as a pair.
            PopupWindowForCalendar pc = new PopupWindowForCalendar(VisitorApplicationActivity.this);
            pc.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
                @Override
                public void setDateString(String sd, String ed) {
                    sDate.setText(sd);
                    eDate.setText(ed);
                }
            });
            pc.getPopupWindow(view, false, true);
        }
    };

    /**
     *点击显示选择时间
     */
    private View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The picker opens at the current time in 24-hour mode.
            Calendar ca = Calendar.getInstance();
            int mHour = ca.get(Calendar.HOUR_OF_DAY);
            int mMinute = ca.get(Calendar.MINUTE);
            TimePickerDialog dialog = new TimePickerDialog(VisitorApplicationActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int i, int minute) {
                    String hourOfDay = String.valueOf(i);
                    String m = String.valueOf(minute);
                    // Hours and minutes below ten are zero-padded; for example, hour 9 and minute
                    // 5 become 09:05.
                    if(i < 10 )  {hourOfDay = "0"+i;}
                    if(minute < 10 ) {m = "0"+minute;}
                    // The id of the clicked view decides whether the start or the end time field
                    // is written.
                    switch (view.getId()) {
                        case R.id.visitor_application_starttime_time:
                            sTime.setText(hourOfDay + ":" + m);
                            break;
                        case R.id.visitor_application_endtime_time:
                            eTime.setText(hourOfDay + ":" + m);
                            break;
                    }
                }
            }, mHour, mMinute, true);
            dialog.show();

        }
    };

    /**
     *点击监听
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.visitor_application_companyName://选择公司
                    intent = new Intent(VisitorApplicationActivity.this,VisitorAddCompanyActivity.class);
                    startActivityForResult(intent,flagConstants.Visitor_Add_Company);
                    VisitorApplicationActivity.this.overridePendingTransition(
                            R.anim.pull_in_from_right, R.anim.hold);
                break;
                case R.id.visitor_application_locationName://选择单位
                    if(!companyName.getText().toString().isEmpty()){//选择了公司
                        // The choices come from areaList, which is filled when a company is
                        // picked.
                        final String[] items = areaList.toArray(new String[0]);
                        new AlertDialog.Builder(VisitorApplicationActivity.this)
                                .setTitle("请选择单位")
                                .setSingleChoiceItems(items, items.length, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        locationName.setText(items[i]);
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    }else{//未选择公司，提示选择公司
                        Toast.makeText(VisitorApplicationActivity.this,
                                getString(R.string.VisitorApplicationActivity_tip1),Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.visitor_application_switch://选择是否转申请人
                    setSwitch();
                    break;
                case R.id.visitor_application_add://添加访客
                    intent = new Intent(VisitorApplicationActivity.this, VisitorApplicationAddActivity.class);
                    // AddFlag 30 opens the visitor screen in add mode. The row-click path passes
                    // 31 together with the visitor and its row index.
                    intent.putExtra("AddFlag",30);
                    startActivityForResult(intent,flagConstants.Visitor_Add_VisitorList);
                    VisitorApplicationActivity.this.overridePendingTransition(
                            R.anim.pull_in_from_right, R.anim.hold);
                    break;
                case R.id.visitor_application_submit://提交申请
                    // All ten text fields must be non-empty before the visitor list is checked.
                    if (!sDate.getText().toString().isEmpty() && !eDate.getText().toString().isEmpty()
                            && !sTime.getText().toString().isEmpty() && !eTime.getText().toString().isEmpty()
                            && !companyName.getText().toString().isEmpty() && !locationName.getText().toString().isEmpty()
                            && !visitorUnit.getText().toString().isEmpty() && !reason.getText().toString().isEmpty()
                            && !receptionistName.getText().toString().isEmpty() && !receptionistPhone.getText().toString().isEmpty()){
                        if(visitorList.size() ==0 ){
                            Toast.makeText(VisitorApplicationActivity.this,
                                    getString(R.string.VisitorApplicationActivity_tip3),Toast.LENGTH_SHORT).show();
                            // This break leaves the switch, so nothing is submitted without at
                            // least one visitor.
                            break;
                        }

                        Map<String,String> applicationMap = new HashMap<>();
                        applicationMap.put("visitorUnit",visitorUnit.getText().toString());
                        applicationMap.put("companyName",companyName.getText().toString());
                        applicationMap.put("locationName",locationName.getText().toString());
                        // Start and end are each joined as date, space, time, giving the form
                        // yyyy-MM-dd HH:mm.
                        applicationMap.put("applicationStime",sDate.getText().toString() + " " + sTime.getText().toString());
                        applicationMap.put("applicationEtime",eDate.getText().toString() + " " + eTime.getText().toString());
                        applicationMap.put("applicationContent",reason.getText().toString());
                        applicationMap.put("receptionistName",receptionistName.getText().toString());
                        applicationMap.put("receptionistPhone",receptionistPhone.getText().toString());
                        // Every visitor map is stamped with the same visit start and end. The maps
                        // in visitorList are changed in place, so they already carry these keys on
                        // a later submit.
                        for(int i=0;i<visitorList.size() ;i++){
                            visitorList.get(i).put("visitorApplicationStime",sDate.getText().toString() + " " + sTime.getText().toString());
                            visitorList.get(i).put("visitorApplicationEtime",eDate.getText().toString() + " " + eTime.getText().toString());
                        }
                        // Each map in visitorList becomes one JSON object in the array sent to the
                        // presenter.
                        JSONArray visitorArray = new JSONArray(visitorList);

                        mPresenter.createVisitApplication(applicationMap,visitorArray);
                    }else{
                        Toast.makeText(VisitorApplicationActivity.this,
                                getString(R.string.VisitorApplicationActivity_tip2),Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tapped visitor and its row index go to the edit screen, and the result handler
            // uses that index to replace or remove the entry.
            Map<String,String> item = (Map<String, String>) addAdapter.getItem(i);
            Intent intent = new Intent(VisitorApplicationActivity.this, VisitorApplicationAddActivity.class);
            intent.putExtra("AddFlag",31);
            intent.putExtra("visitor", (Serializable) item);
            intent.putExtra("position",i);
            startActivityForResult(intent,flagConstants.Visitor_Edit_VisitorList);
            VisitorApplicationActivity.this.overridePendingTransition(
                    R.anim.pull_in_from_right, R.anim.hold);
        }
    };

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

    @Override
    public void setPresenter(VisitorApplicationActivity_Contract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void createSuccess() {
        // Runs after the presenter reports that the application was created; it shows a toast and
        // leaves the screen.
        Toast.makeText(this,getString(R.string.VisitorApplicationActivity_success),Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public void setApplicationDefaultInfo(JSONObject object) {
        // object is stored first so that setSwitch can read receptionistPhone from it.
        this.object = object;
        setSwitch();
    }

    /**
     * When the switch is on, the receptionist fields are locked and filled with the stored user
     * name and the default receptionistPhone. When it is off, the fields are unlocked and cleared,
     * so any typed values are lost.
     */
    public void setSwitch(){
        if(object != null){
            if (mSwitch.isChecked()) {//选中为ture 不选中时为false
                receptionistName.setEnabled(false);
                receptionistPhone.setEnabled(false);
                try {
                    receptionistName.setText(PreferencesUtil.getName(this));
                    receptionistPhone.setText(object.getString("receptionistPhone"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else{
                receptionistName.setEnabled(true);
                receptionistPhone.setEnabled(true);
                receptionistName.setText("");
                receptionistPhone.setText("");
            }
        }
    }

}
