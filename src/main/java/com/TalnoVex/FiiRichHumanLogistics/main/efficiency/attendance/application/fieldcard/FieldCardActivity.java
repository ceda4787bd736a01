/*
 * Collects a field-work application (location, type, date range, times, reason and managers to
 * notify) and hands it to the presenter as a string map. onCreate binds the views and listeners,
 * then starts the presenter; the getManagerList callback fills up to three signature managers and
 * the notify list. The location and notify-manager choices come back from child activities through
 * onActivityResult, which replaces locationObject and both manager lists. Save checks only that a
 * location was picked, builds applyInfo and calls setApplication. setApplicationSuccess returns
 * RESULT_OK to the caller and closes the screen.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.MainApplication;
import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.adapter.MyFieldCardAddedManagerGridviewAdapter;
import com.TalnoVex.FiiRichHumanLogistics.data.flagConstants;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addlocation.FieldCardAddLocationActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.attendance.application.fieldcard.addmanager.FieldCardAddManagerActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.calendar.MyCalendar;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.GridViewUtil;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.utils.HidekeyBordUtil;
import com.TalnoVex.FiiRichHumanLogistics.popupWindow.PopupWindowForCalendar;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldCardActivity extends MainApplication implements FieldCardActivity_Contract.View {
	private static final String TAG = "[FMP]" + FieldCardActivity.class.getSimpleName();
	private FieldCardActivity_Contract.Presenter mPresenter;
	private TextView typeT, location, sDate, eDate, sTime, eTime, name1, name2, name3;
	private EditText reason;
	private ImageViewForRoundByXfermode manager1, manager2, manager3;
	private GridView gridView;
	/**
	 * True means the first field-card type (applicationType "0") and false the second ("1"); it is
	 * also passed to the date popup as its selection mode, and it is set in onCreate before any
	 * listener can read it.
	 */
	private Boolean isSingleSelected;
	/**
	 * Ids of the managers to notify, kept in step with addedManagerList; it is sent as its
	 * toString form.
	 */
	private ArrayList<Integer> addedManagerIdList = new ArrayList<Integer>();
	/**
	 * LinkedHashMap keeps insertion order, and the map is reused on every save, so each put simply
	 * overwrites the previous attempt's value under the same key.
	 */
	Map<String, String> applyInfo = new LinkedHashMap<>();
	private LinearLayout layout1, layout2, layout3;
	private ImageView arrows1, arrows2;
	/**
	 * Location chosen in the location picker; it starts as an empty object, is sent back to the
	 * picker on each open, and must contain "locationName" for the label.
	 */
	private JSONObject locationObject = new JSONObject();
	/**
	 * Each entry holds string values under "acdId", "name" and "portrait", the shape both the grid
	 * adapter and the add-manager screen exchange.
	 */
	private ArrayList<Map<String, String>> addedManagerList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_attendance_application_fieldcard);
		setPresenter(new FieldCardActivity_Presenter(this, this));
		Toolbar toolbar = findViewById(R.id.activity_toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		location = findViewById(R.id.fieldcard_apply_location);
		RelativeLayout type = findViewById(R.id.fieldcard_apply_type);
		typeT = findViewById(R.id.fieldcard_apply_typeT);
		sDate = findViewById(R.id.fieldcard_apply_starttime_date);
		eDate = findViewById(R.id.fieldcard_apply_endtime_date);
		sTime = findViewById(R.id.fieldcard_apply_starttime_time);
		eTime = findViewById(R.id.fieldcard_apply_endtime_time);
		reason = findViewById(R.id.fieldcard_apply_reason);
		TextView add = findViewById(R.id.fieldcard_apply_sign_add);
		TextView save = findViewById(R.id.fieldcard_apply_save);
		gridView = findViewById(R.id.fieldcard_apply_managerlist);
		manager1 = findViewById(R.id.fieldcard_apply_sign_manager1_potrait);
		name1 = findViewById(R.id.fieldcard_apply_sign_manager1_name);
		manager2 = findViewById(R.id.fieldcard_apply_sign_manager2_potrait);
		name2 = findViewById(R.id.fieldcard_apply_sign_manager2_name);
		manager3 = findViewById(R.id.fieldcard_apply_sign_manager3_potrait);
		name3 = findViewById(R.id.fieldcard_apply_sign_manager3_name);
		layout1 = findViewById(R.id.fieldcard_apply_sign_manager1_layout);
		layout2 = findViewById(R.id.fieldcard_apply_sign_manager2_layout);
		layout3 = findViewById(R.id.fieldcard_apply_sign_manager3_layout);
		arrows1 = findViewById(R.id.fieldcard_apply_sign_manager1_arrows);
		arrows2 = findViewById(R.id.fieldcard_apply_sign_manager2_arrows);

		// Default type and flag must agree, because the type dialog finds its checked item by
		// comparing this label's text.
		typeT.setText(R.string.application_list_fieldcard_type1);
		isSingleSelected = true;

		location.setOnClickListener(listener);
		type.setOnClickListener(listener);
		sDate.setOnClickListener(dateListener);
		eDate.setOnClickListener(dateListener);
		sTime.setOnClickListener(timeListener);
		eTime.setOnClickListener(timeListener);
		add.setOnClickListener(listener);
		save.setOnClickListener(listener);

		// Called last so that any View callback it triggers finds every view field already bound.
		if (mPresenter != null) mPresenter.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow behaves exactly like the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private View.OnClickListener dateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HidekeyBordUtil.hideKeyBoard(FieldCardActivity.this, sDate);

			if (!sDate.getText().toString().isEmpty()) {
				MyCalendar calendar = new MyCalendar(FieldCardActivity.this);
				calendar.setSingleSelected(false);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
				try {
					calendar.selectSDate(sdf.parse(sDate.getText().toString()));
					calendar.selectEDate(sdf.parse(eDate.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			PopupWindowForCalendar popupWindowForCalendar = new PopupWindowForCalendar(FieldCardActivity.this);
			popupWindowForCalendar.setDateStringCallback(new PopupWindowForCalendar.DateCallback() {
				@Override
				public void setDateString(String s, String e) {
					sDate.setText(s);
					eDate.setText(e);
				}
			});
			// Passing the type flag makes the popup's picking mode follow the current type; the
			// callback above then sets both dates in one step.
			popupWindowForCalendar.getPopupWindow(v, isSingleSelected, true);
		}
	};

	private View.OnClickListener timeListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The dialog opens at the current hour and minute, and the final true selects the
			// 24-hour clock.
			Calendar calendar = Calendar.getInstance();
			new TimePickerDialog(FieldCardActivity.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					String h = String.valueOf(hourOfDay);
					String m = String.valueOf(minute);
					// Pads single digits so the result is always HH:mm, e.g. 9 and 5 become
					// "09:05", while 14 and 30 stay "14:30".
					if (hourOfDay < 10)
						h = "0" + hourOfDay;
					if (minute < 10)
						m = "0" + minute;
					// the clicked time field decides which value is set
					switch (v.getId()) {
						case R.id.fieldcard_apply_starttime_time:
							sTime.setText(h + ":" + m);
							break;
						case R.id.fieldcard_apply_endtime_time:
							eTime.setText(h + ":" + m);
							break;
						default:
							break;
					}
				}
			}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.fieldcard_apply_location:
					Intent i = new Intent(FieldCardActivity.this, FieldCardAddLocationActivity.class);
					// The current location goes out as a JSON string so the picker can start from
					// it; the result returns under the same key.
					i.putExtra("locationObject", locationObject.toString());
					startActivityForResult(i, flagConstants.FieldCard_Application_AddLocation);
					overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
					break;
				case R.id.fieldcard_apply_type:
					AlertDialog.Builder builder = new AlertDialog.Builder(FieldCardActivity.this);
					// The checked item is derived from the label: the first type's text gives 0,
					// any other text gives 1.
					int n = typeT.getText().toString().equals(getString(R.string.application_list_fieldcard_type1)) ? 0 : 1;
					Log.d(TAG, "已选外勤类型(0因公外出1出差)：" + n);
					builder.setSingleChoiceItems(
							new CharSequence[]{getString(R.string.application_list_fieldcard_type1),
									getString(R.string.application_list_fieldcard_type2)},
							n, dialogListener).show();
					break;
				case R.id.fieldcard_apply_sign_add:
					Intent intent = new Intent(FieldCardActivity.this, FieldCardAddManagerActivity.class);
					intent.putExtra("selectTitle", getString(R.string.application_fieldcard_addedmanager));
					Bundle bundle = new Bundle();
					// The current notify list is sent so the picker can show it; the edited list
					// returns under the same key in onActivityResult.
					bundle.putSerializable("addManagerList", addedManagerList);
					intent.putExtras(bundle);
					startActivityForResult(intent, flagConstants.FieldCard_Application_AddManager);
					overridePendingTransition(R.anim.pull_in_from_right,R.anim.hold);
					break;
				case R.id.fieldcard_apply_save:
					// Location is the only required field; dates, times and reason are sent as
					// they stand.
					if (location.getText().toString().isEmpty()) {
						Toast.makeText(FieldCardActivity.this, getString(R.string.application_fieldcard_locationhint), Toast.LENGTH_SHORT).show();
						break;
					}

					applyInfo.put("locationObjectArray", locationObject.toString()); //地址
					// Date and time are joined with one space, e.g. the start date followed by "
					// 09:05".
					applyInfo.put("applicationStime", sDate.getText() + " " + sTime.getText()); //开始时间
					applyInfo.put("applicationEtime", eDate.getText() + " " + eTime.getText()); //结束时间
					applyInfo.put("applicationContent", reason.getText().toString()); //事由
					// ArrayList.toString gives the bracketed form, e.g. ids 12 and 34 become "[12,
					// 34]", and an empty list gives "[]".
					applyInfo.put("notificationManagerIdArr", addedManagerIdList.toString() != null ? addedManagerIdList.toString() : ""); //知会管理者ID
					applyInfo.put("autoClockFlag", "1"); //自动打卡标记
					// Maps the type flag onto the two type codes shown in the comment.
					applyInfo.put("applicationType", isSingleSelected ? "0" : "1"); //0因公外出 1出差

					mPresenter.setApplication(applyInfo);
					break;
				default:
					break;
			}
		}
	};

	private DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Any type choice, even the same one, clears dates and times, since the date popup's
			// mode depends on the type.
			sDate.setText(""); //开始日期
			eDate.setText(""); //结束日期
			sTime.setText(""); //开始时间
			eTime.setText(""); //结束时间

			Log.d(TAG, "----------which----------" + which);
			switch (which) {
				case 0:
					typeT.setText(getString(R.string.application_list_fieldcard_type1));
					isSingleSelected = true;
					break;
				case 1:
					typeT.setText(getString(R.string.application_list_fieldcard_type2));
					isSingleSelected = false;
					break;
				default:
					break;
			}

			dialog.dismiss();
		}
	};

	@Override
	public void getManagerList(JSONObject body) {
		Log.d(TAG, "-----------getManagerList()-----------");

		try {
			//签核管理者头像与姓名
			JSONArray signatureManagerList = body.getJSONArray("signatureManagerList");
			for (int i = 0; i < signatureManagerList.length(); i++) {
				if (!signatureManagerList.getJSONObject(i).getString("staffPicPath").isEmpty()) {
					if (i == 0)
						Picasso.with(this).
								load(signatureManagerList.getJSONObject(i).getString("staffPicPath")).
								into(manager1);
					if (i == 1)
						Picasso.with(this).
								load(signatureManagerList.getJSONObject(i).getString("staffPicPath")).
								into(manager2);
					if (i == 2)
						Picasso.with(this).
								load(signatureManagerList.getJSONObject(i).getString("staffPicPath")).
								into(manager3);
				}

				if (i == 0) {
					layout1.setVisibility(View.VISIBLE);
					name1.setText(signatureManagerList.getJSONObject(i).getString("staffName"));
				}
				if (i == 1) {
					arrows1.setVisibility(View.VISIBLE);
					layout2.setVisibility(View.VISIBLE);
					name2.setText(signatureManagerList.getJSONObject(i).getString("staffName"));
				}
				if (i == 2) {
					arrows2.setVisibility(View.VISIBLE);
					layout3.setVisibility(View.VISIBLE);
					name3.setText(signatureManagerList.getJSONObject(i).getString("staffName"));
				}
			}

			// The notify list is rebuilt from scratch, with acdId read as an int for the id list
			// and as a string for the grid map.
			JSONArray notificationManagerList = body.getJSONArray("notificationManagerList");
			addedManagerIdList = new ArrayList<>();
			addedManagerList = new ArrayList<>();
			for (int i = 0; i < notificationManagerList.length(); i++) {
				JSONObject jsonObject = notificationManagerList.getJSONObject(i);
				addedManagerIdList.add(jsonObject.getInt("acdId"));
				Map<String, String> map = new LinkedHashMap<>();
				map.put("acdId", jsonObject.getString("acdId"));
				map.put("name", jsonObject.getString("staffName"));
				map.put("portrait", jsonObject.getString("staffPicPath"));
				addedManagerList.add(map);
			}

			// The grid is laid out for the new list and given a fresh adapter whose item cap
			// equals the list length.
			GridViewUtil.setGridView(this, addedManagerList, gridView, 70);
			MyFieldCardAddedManagerGridviewAdapter adapter = new MyFieldCardAddedManagerGridviewAdapter(this, addedManagerList, false);
			adapter.setMaxItems(notificationManagerList.length());
			gridView.setAdapter(adapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setApplicationSuccess() {
		Log.d(TAG, "-----------setApplicationSuccess()-----------");
		Toast.makeText(this, R.string.fieldcard_sucess, Toast.LENGTH_LONG).show();
		Intent intent = new Intent();
		// setResult must come before onBackPressed so the caller receives RESULT_OK and
		// applicationId when this activity finishes.
		intent.putExtra("applicationId", 2);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	@Override
	public void setPresenter(FieldCardActivity_Contract.Presenter presenter) {
		Log.d(TAG, "-----------setPresenter()-----------");
		mPresenter = presenter;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results apply only on RESULT_OK, so cancelling a picker keeps the earlier choices.
		if (requestCode == flagConstants.FieldCard_Application_AddManager && resultCode == RESULT_OK) {
			Log.d(TAG, "-----------onActivityResult()-----------");
			// Each returned entry must hold "acdId" as a numeric String: the cast fails on another
			// type and Integer.valueOf throws on non-digits.
			ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.getSerializableExtra("addManagerList");
			addedManagerList = new ArrayList<>();
			addedManagerIdList = new ArrayList<>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, Object> map1 = list.get(i);
				addedManagerIdList.add(Integer.valueOf((String) map1.get("acdId")));
				Map<String, String> map2 = new LinkedHashMap<>();
				map2.put("acdId", (String) map1.get("acdId"));
				map2.put("name", (String) map1.get("name"));
				map2.put("portrait", (String) map1.get("portrait"));
				addedManagerList.add(map2);
			}
			GridViewUtil.setGridView(this, addedManagerList, gridView, 70);
			MyFieldCardAddedManagerGridviewAdapter adapter = new MyFieldCardAddedManagerGridviewAdapter(this, addedManagerList, false);
			adapter.setMaxItems(list.size());
			gridView.setAdapter(adapter);
		} else if (requestCode == flagConstants.FieldCard_Application_AddLocation && resultCode == RESULT_OK) {
			Log.d(TAG, "-----------onActivityResult()-----------");
			try {
				// locationObject is replaced before locationName is read, so a result without that
				// key keeps the new object while the label keeps its old text.
				locationObject = new JSONObject(data.getStringExtra("locationObject"));
				location.setText(locationObject.getString("locationName"));
				Log.d(TAG, "外勤地点：" + locationObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
