/*
 * Shows one abnormal notice and lets either the staff member fill in a reason or the manager fill
 * in a handling result. onCreate builds the presenter and starts it. setAbnormalNewsDetail then
 * fills the screen from the detail JSON and loads the reason-type and handle-type lists. It also
 * decides which section stays editable from the intent's "abnormalNewsStatus" and the response's
 * abnormalDescriptionControlFlag. Taps on the reason or status view open a single-choice dialog
 * that writes the chosen name and its id into TextViews. The update button checks the input and
 * sends a four-string list to the presenter. updateSucess returns the flag to the caller and
 * closes the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.message.abnormalnotice.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbnormalNoticeDetailActivity extends MainApplication implements AbnormalNoticeDetailActivity_Contract.View, View.OnClickListener{
    private static final String TAG = "[FMP]"+ AbnormalNoticeDetailActivity.class.getSimpleName();
    private AbnormalNoticeDetailActivity_Contract.Presenter mPresenter;
    /**
     * This stays null until setAbnormalNewsDetail runs. Until then onClick ignores taps on the
     * update, reason and status views.
     */
    private String abnormalDescriptionControlFlag; //异常反馈编辑标识（0：原因，1：处理）
    /**
     * Taken from the detail response and sent as the first element of every update list.
     */
    private String abnormalType;
    /**
     * reasonId and statusId hold the selected type ids as text. onClick reads them back when it
     * builds the update list.
     */
    private TextView update,staffname,BU,event,reason,managername,managerBU,status,reasonId,statusId,fDate;
    private EditText editReason,managercontent;
    /**
     * Each entry has the keys "reasonTypeId" and "reasonTypeName". The list index equals the item
     * index in the reason dialog, and that equality is how a choice is mapped back to its id.
     */
    private ArrayList<Map<String,String>> abnormalReasonTypeList = new ArrayList<>();
    /**
     * Same layout as the reason list, with the keys "handleTypeId" and "handleTypeName", used by
     * the status dialog.
     */
    private ArrayList<Map<String,String>> abnormalHandleTypeList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_message_abnormalnotice_detail_detail);

        //设置和开启Toolbar
        Toolbar toolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //获取presenter
        AbnormalNoticeDetailActivity_Presenter mAbnormalNoticeDetailActivity_Presenter = new AbnormalNoticeDetailActivity_Presenter(this,this);
        // Stores the presenter through the View contract. mPresenter is set before the null check
        // below.
        setPresenter(mAbnormalNoticeDetailActivity_Presenter);
        //获取控件
        update = findViewById(R.id.abnormal_notice_detail_update);
        staffname=findViewById(R.id.abnormal_notice_detail_staffname);
        BU=findViewById(R.id.abnormal_notice_detail_BU);
        event=findViewById(R.id.abnormal_notice_detail_event);
        reason=findViewById(R.id.abnormal_notice_detail_reason);
        editReason = findViewById(R.id.abnormal_notice_detail_editcontent);
        managername=findViewById(R.id.abnormal_notice_detail_managername);
        managerBU=findViewById(R.id.abnormal_notice_detail_managerBU);
        status=findViewById(R.id.abnormal_notice_detail_status);
        managercontent=findViewById(R.id.abnormal_notice_detail_managercontent);
        reasonId = findViewById(R.id.abnormal_notice_detail_reasonId);
        statusId = findViewById(R.id.abnormal_notice_detail_statusId);
        fDate = findViewById(R.id.abnormal_notice_detail_fDate);
        // Only these three views react to taps. All three go through onClick, which branches on
        // the view id.
        update.setOnClickListener(this);
        reason.setOnClickListener(this);
        status.setOnClickListener(this);

        //启动P层
        if (mPresenter != null)
        {
            mPresenter.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //异常信息不可编辑
    private void unEditable(TextView textView,EditText edittext){
        textView.setClickable(false);
        textView.setHint("");
        textView.setCompoundDrawables( null, null, null, null);
        edittext.setFocusable(false);
        edittext.setClickable(false);
        edittext.setTextColor(Color.parseColor("#b5b5b5"));
        edittext.setBackgroundColor(Color.parseColor("#eeeeee"));
        edittext.setHint("");
    }

    @Override
    public void setAbnormalNewsDetail(JSONObject response) {
        Log.d(TAG,"-----------setAbnormalNewsDetail()-----------");
        try{
            // If this key is missing or not a number, getInt throws and the whole method jumps to
            // the catch. The flag then stays null and onClick ignores every tap.
            abnormalDescriptionControlFlag = String.valueOf(response.getInt("abnormalDescriptionControlFlag"));
            //当修改标识没有修改权限或者修改完成后不能再进行修改改为不可编辑状态
            if (getIntent().getStringExtra("abnormalNewsStatus").equals("3")
                    || (getIntent().getStringExtra("abnormalNewsStatus").equals("1") && abnormalDescriptionControlFlag.equals("0"))
                    || (getIntent().getStringExtra("abnormalNewsStatus").equals("2") && abnormalDescriptionControlFlag.equals("1"))){
                unEditable(reason,editReason);
                unEditable(status,managercontent);
            }
            else {
                if (abnormalDescriptionControlFlag.equals("0")) {
                    unEditable(status,managercontent);
                }
                else if (abnormalDescriptionControlFlag.equals("1")){
                    unEditable(reason,editReason);
                }
            }
            abnormalType = response.getString("abnormalType");
            // A JSON null read with getString comes back as the text "null", which is how an
            // absent staff block is detected here and in the checks below.
            if (!response.getString("abnormalStaffInfo").equals("null")){
                JSONObject staffobject = response.getJSONObject("abnormalStaffInfo");
                staffname.setText(staffobject.getString("staffName") + "(" + staffobject.getString("staffId") + ")");
                BU.setText(staffobject.getString("orgName"));
                fDate.setText(staffobject.getString("sDate"));
                event.setText(staffobject.getString("abnormalDescription"));
            }
            JSONArray abnormalReasonTypeArray = response.getJSONArray("abnormalReasonTypeList");
            //解析JSON列表，保存异常原因类型
            if (abnormalReasonTypeArray.length() > 0){
                for (int i = 0; i < abnormalReasonTypeArray.length(); i++){
                    Map<String, String> currentAbnormalReasonMap = new HashMap<>();
                    currentAbnormalReasonMap.put("reasonTypeId", abnormalReasonTypeArray.getJSONObject(i).getString("reasonTypeId"));
                    currentAbnormalReasonMap.put("reasonTypeName",abnormalReasonTypeArray.getJSONObject(i).getString("reasonTypeName"));
                    abnormalReasonTypeList.add(currentAbnormalReasonMap);
                }
            }
            // Stays null when the server sends no staff reply.
            JSONObject staffreason = null;
            if (!response.getString("abnormalStaffReplyInfo").equals("null")){
                staffreason = response.getJSONObject("abnormalStaffReplyInfo");
                // editStatus "0" leaves the reason picker open. "1" shows the saved reason text
                // and locks it. The saved type name is found by matching reasonTypeId in the list;
                // if several match, the last one wins, and if none match the reason text is left
                // unchanged.
                if (staffreason.getString("editStatus").equals("0")){
                    reason.setClickable(true);
                } else if (staffreason.getString("editStatus").equals("1")){
                    reason.setClickable(false);
                    editReason.setText(staffreason.getString("abnormalReason"));
                    editReason.setEnabled(false);
                    if (abnormalReasonTypeList.size() > 0){
                        for (int i = 0; i < abnormalReasonTypeList.size(); i++){
                            if (abnormalReasonTypeList.get(i).get("reasonTypeId").equals(staffreason.getString("reasonTypeId"))){
                                reason.setText(abnormalReasonTypeList.get(i).get("reasonTypeName"));
                            }
                        }
                    }
                    // Once the staff reply is saved, the staff side (flag "0") has nothing left to
                    // submit, so the update button is hidden.
                    if (abnormalDescriptionControlFlag.equals("0")) update.setVisibility(View.GONE);
                }
            }
            if (!response.getString("abnormalMstaffInfo").equals("null")){
                JSONObject mstaffobject = response.getJSONObject("abnormalMstaffInfo");
                managername.setText(mstaffobject.getString("staffName") + "(" + mstaffobject.getString("staffId") + ")");
                managerBU.setText(mstaffobject.getString("orgName"));
            }
            // Parsed after the staff block, so a missing "abnormalHandleTypeList" key aborts the
            // method with the staff fields already filled.
            JSONArray abnormalHandleTypeArray = response.getJSONArray("abnormalHandleTypeList");
            if (abnormalHandleTypeArray.length() > 0){
                for (int i = 0; i < abnormalHandleTypeArray.length(); i++){
                    Map<String, String> currentHandleTypeMap = new HashMap<>();
                    currentHandleTypeMap.put("handleTypeId",abnormalHandleTypeArray.getJSONObject(i).getString("handleTypeId"));
                    currentHandleTypeMap.put("handleTypeName",abnormalHandleTypeArray.getJSONObject(i).getString("handleTypeName"));
                    abnormalHandleTypeList.add(currentHandleTypeMap);
                }
            }
            if (!response.getString("abnormalMstaffHandleInfo").equals("null")){
                JSONObject mstaffhandle = response.getJSONObject("abnormalMstaffHandleInfo");
                // Mirrors the staff-reply block for the manager's handling: "0" leaves the status
                // picker open, and "1" shows and locks the saved result. The flag "1" side then
                // loses the update button.
                if (mstaffhandle.getString("editStatus").equals("0")){
                    status.setClickable(true);
                }
                else if (mstaffhandle.getString("editStatus").equals("1")){
                    status.setClickable(false);
                    managercontent.setText(mstaffhandle.getString("abnormalHandleReason"));
                    managercontent.setEnabled(false);
                    if (abnormalHandleTypeList.size() > 0){
                        for (int i = 0; i < abnormalHandleTypeList.size(); i++){
                            if (abnormalHandleTypeList.get(i).get("handleTypeId").equals(mstaffhandle.getString("handleTypeId"))){
                                status.setText(abnormalHandleTypeList.get(i).get("handleTypeName"));
                            }
                        }
                    }
                    if (abnormalDescriptionControlFlag.equals("1")) update.setVisibility(View.GONE);
                }
                // Pre-fills both hidden ids from the saved records, so an update can send an id
                // even if the user never opens a picker. This only happens when manager handling
                // info is present.
                statusId.setText(mstaffhandle.getString("handleTypeId"));
                reasonId.setText(staffreason.getString("reasonTypeId"));
                // When both the reason and the handling are saved, neither side can submit, so the
                // update button is hidden for every flag.
                if (staffreason.getString("editStatus").equals("1") && mstaffhandle.getString("editStatus").equals("1")) update.setVisibility(View.GONE);
            }
        }
        catch (JSONException e){
            // Any missing key stops the filling partway through; views set before the failure keep
            // their values.
            e.printStackTrace();
        }
    }

    @Override
    public String getAbnormalNewsCode() {
        // The notice code comes only from the launching intent's "abnormalNewsCode" extra.
        return getIntent().getStringExtra("abnormalNewsCode");
    }

    @Override
    public void updateSucess() {
        Intent intent = new Intent();
        // The caller gets back which side was updated: "0" for the reason and "1" for the
        // handling.
        intent.putExtra("abnormalUpdateInfo",abnormalDescriptionControlFlag);
        setResult(Activity.RESULT_OK,intent);//返回结果，数据封装到intent中
        // Closes the screen after the result is set, so the caller sees RESULT_OK with the flag.
        onBackPressed();//返回到上一个界面
    }

    @Override
    public void setPresenter(AbnormalNoticeDetailActivity_Contract.Presenter presenter) {
        Log.d(TAG, "-----------setPresenter()-----------");
        mPresenter = presenter;//以获取presenter
    }

    @Override
    public void onClick(View view) {
        if (abnormalDescriptionControlFlag == null) return;
        switch(view.getId()){
            case R.id.abnormal_notice_detail_update:
                // The flag picks which section is submitted. Either way a type must be chosen (its
                // name text non-empty) and the text must be at most 180 characters. Example: 181
                // characters shows the length warning and nothing is sent. The list order is type,
                // flag, id, text.
                if (abnormalDescriptionControlFlag.equals("0")){
                    if (!reason.getText().toString().isEmpty()){
                        if (editReason.getText().toString().length()<=180) {
                            ArrayList<String> change = new ArrayList<>();
                            change.add(abnormalType);
                            change.add(abnormalDescriptionControlFlag);
                            change.add(reasonId.getText().toString());
                            change.add(editReason.getText().toString());
                            mPresenter.updateAbnormalNewsDetail(change);
                        }else
                            Toast.makeText(AbnormalNoticeDetailActivity.this, getString(R.string.abnormal_notice_detail_reson_lengthwarning), Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(AbnormalNoticeDetailActivity.this, getString(R.string.abnormalnotice_detail_type_hint), Toast.LENGTH_SHORT).show();
                }
                else if (abnormalDescriptionControlFlag.equals("1")){
                    // Handling side: the chosen status name must be non-empty and the manager text
                    // at most 180 characters. The chosen status id then goes in the third slot.
                    if (!status.getText().toString().isEmpty()){
                        if (managercontent.getText().toString().length()<=180) {
                            ArrayList<String> change = new ArrayList<>();
                            change.add(abnormalType);
                            change.add(abnormalDescriptionControlFlag);
                            change.add(statusId.getText().toString());
                            change.add(managercontent.getText().toString());
                            mPresenter.updateAbnormalNewsDetail(change);
                        }else
                            Toast.makeText(AbnormalNoticeDetailActivity.this, getString(R.string.abnormal_notice_detail_manager_lengthwarning), Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(AbnormalNoticeDetailActivity.this, getString(R.string.abnormalnotice_detail_status_hint), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.abnormal_notice_detail_reason:
                if (abnormalDescriptionControlFlag.equals("0")){
                    // Names are copied in list order, so the dialog's "which" index also picks the
                    // matching id from abnormalReasonTypeList.
                    final String[] itemReason = new String[abnormalReasonTypeList.size()];
                    if (abnormalReasonTypeList.size() > 0){
                        for (int i = 0; i < abnormalReasonTypeList.size(); i++){
                            itemReason[i] = abnormalReasonTypeList.get(i).get("reasonTypeName");
                        }
                    }
                    // Preselects the item whose name equals the current reason text. If no name
                    // matches, the first item is preselected.
                    int checkedSelected = 0;
                    for (int i = 0; i < itemReason.length;i ++){
                        if (reason.getText().toString().equals(itemReason[i])){
                            checkedSelected = i;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(AbnormalNoticeDetailActivity.this);
                    builder.setTitle(getString(R.string.abnormalnotice_detail_type))
                            .setSingleChoiceItems(itemReason, checkedSelected, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reason.setText(itemReason[which]);
                                    // The id is written next to the name so that the update button
                                    // later sends the id, not the shown text.
                                    reasonId.setText(abnormalReasonTypeList.get(which).get("reasonTypeId"));
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            case R.id.abnormal_notice_detail_status:
                if (abnormalDescriptionControlFlag.equals("1")){
                    // Same dialog logic as the reason picker, for handle types, and only when the
                    // flag is "1".
                    final String[] itemHandle = new String[abnormalHandleTypeList.size()];
                    if (abnormalHandleTypeList.size() > 0){
                        for (int i = 0; i < abnormalHandleTypeList.size(); i++){
                            itemHandle[i] = abnormalHandleTypeList.get(i).get("handleTypeName");
                        }
                    }
                    int checkedSelected = 0;
                    for (int i = 0; i < itemHandle.length;i++){
                        if (status.getText().toString().equals(itemHandle[i])){
                            checkedSelected = i;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(AbnormalNoticeDetailActivity.this);
                    builder.setTitle(getString(R.string.abnormalnotice_detail_status))
                            .setSingleChoiceItems(itemHandle, checkedSelected, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    status.setText(itemHandle[which]);
                                    statusId.setText(abnormalHandleTypeList.get(which).get("handleTypeId"));
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
                break;
            default:
                break;
        }
    }
}
