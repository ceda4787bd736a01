/*
 * Fills a list of field-card applications from maps holding a location name, date, start time, end
 * time and applicationStatus. Pending items also hold a clockStatus and a JSONArray
 * "signatureList". getView writes the four text values, then picks the status badges from
 * applicationStatus. Status 0 shows the punch state and sign-in progress. Statuses 1, 2 and 3 show
 * a single done, refused or cancelled badge and hide the sign-in view. Values are read through
 * toString, so each of these keys must be present in every map.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFieldcardArrayAdapter extends BaseAdapter {
	private Context context;

	public MyFieldcardArrayAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public long getItemId(int paramInt) {
		// Every row reports id 0, so row ids cannot tell items apart.
		return 0;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.list.get(paramInt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Map<String, Object> map = (Map<String, Object>) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_attendance_application_itemfieldcard, null);
			vh = new ViewHolder();
			vh.position = (TextView) convertView.findViewById(R.id.application_field_listitem_position);
			vh.date = (TextView) convertView.findViewById(R.id.application_field_listitem_date);
			vh.starttime = (TextView) convertView.findViewById(R.id.application_field_listitem_starttime);
			vh.endtime = (TextView) convertView.findViewById(R.id.application_field_listitem_endtime);
			vh.signed = (TextView) convertView.findViewById(R.id.application_field_listitem_sign);
			vh.status = (TextView) convertView.findViewById(R.id.application_field_listitem_status);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.position.setText(map.get("locationName").toString());
		vh.date.setText(map.get("date").toString());
		vh.starttime.setText(map.get("applicationStime").toString());
		vh.endtime.setText(map.get("applicationEtime").toString());


		// The status is parsed from its string form, so a stored "2" and a stored 2 both pick the
		// refused branch.
		switch (Integer.valueOf(map.get("applicationStatus").toString())) {
			case 0:
				try {
					// clockStatus must be the String "0" or "1". Any other value matches neither
					// branch and leaves the status view as it was bound before.
					if (map.get("clockStatus").equals("0")) {
						vh.status.setText(R.string.field_status_notpunch);
						vh.status.setTextColor(Color.parseColor("#6289fc"));
						vh.status.setBackgroundResource(R.drawable.fieldcard_status_unchecked);
					} else if (map.get("clockStatus").equals("1")){
						vh.status.setText(R.string.field_status_punched);
						vh.status.setTextColor(context.getResources().getColor(R.color.colorDone));
						vh.status.setBackgroundResource(R.drawable.fieldcard_status_signed);
					}

					// signatureList is cast directly, so it must be stored as a JSONArray, not as
					// its JSON text.
					JSONArray array_sign=((JSONArray) map.get("signatureList"));
					Boolean isAllSigned=false;
					// isAllSigned ends true only when every entry has a signatureStatus other than
					// 0. Statuses [1,1,0] stop at the third entry with false, and [1,1] give true.
					// An empty array keeps false, so it is shown as still signing.
					for (int i=0;i<array_sign.length();i++){
						JSONObject json=(JSONObject)array_sign.get(i);
						if(json.getInt("signatureStatus")==0){ //未签到
							isAllSigned=false;
							break;
						}
						else{
							isAllSigned=true;
						}
					}
					// This is made visible again here because cases 1 to 3 hide the view, and the
					// row view may be reused from such a row.
					vh.signed.setVisibility(View.VISIBLE);
					if(!isAllSigned){ //未全部签到
						vh.signed.setText(R.string.field_status_signing);
						vh.signed.setTextColor(Color.parseColor("#14bd20"));
						vh.signed.setBackgroundResource(R.drawable.fieldcard_status_signing);
					}
					else{ //全部签到
						vh.signed.setText(R.string.field_status_signed);
						vh.signed.setTextColor(context.getResources().getColor(R.color.colorDone));
						vh.signed.setBackgroundResource(R.drawable.fieldcard_status_signed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 1: {
				vh.signed.setVisibility(View.GONE);
				vh.status.setText(R.string.field_status_done);
				vh.status.setTextColor(Color.WHITE);
				vh.status.setBackgroundResource(R.drawable.fieldcard_status_done);
				break;
			}

			case 2: {
				vh.signed.setVisibility(View.GONE);
				vh.status.setText(R.string.field_status_refuse);
				vh.status.setTextColor(Color.parseColor("#f59a18"));
				vh.status.setBackgroundResource(R.drawable.fieldcard_status_refuse);
				break;
			}

			case 3: {
				vh.signed.setVisibility(View.GONE);
				vh.status.setText(R.string.field_status_cancel);
				vh.status.setTextColor(Color.WHITE);
				vh.status.setBackgroundResource(R.drawable.fieldcard_status_cancel);
				break;
			}
		}

		return convertView;
	}

	private List<Map<String, Object>> list;

	static class ViewHolder {
		TextView position;
		TextView date;
		TextView starttime;
		TextView endtime;
		TextView signed;
		TextView status;
	}
}
