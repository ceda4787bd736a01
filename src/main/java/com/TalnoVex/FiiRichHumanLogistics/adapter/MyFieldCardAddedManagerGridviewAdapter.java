/*
 * Feeds a grid of manager entries. Each map supplies a "portrait" image address shown in a round
 * image view, plus a "name" and an "acdId" shown as text. The isDeletable flag, fixed at
 * construction, decides whether cells show a delete icon. When they do, a tap reports the position
 * to the OnDeleteListener, removes the map from the shared list and redraws. getCount caps the
 * cells at maxItems, which stays 0 until setMaxItems is called.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyFieldCardAddedManagerGridviewAdapter extends BaseAdapter {
	private Context context;
	private static final String TAG = "[FMP]" + MyFieldCardAddedManagerGridviewAdapter.class.getSimpleName();

	public MyFieldCardAddedManagerGridviewAdapter(Context context, List<Map<String, String>> namelist, boolean isDeletable) {
		Log.d(TAG, "gridview列表：" + namelist);
		this.nameList = namelist;
		this.context = context;
		this.isDeletable = isDeletable;
	}

	/**
	 * getCount returns at most this value, so at the default of 0 no cell is shown.
	 */
	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public int getCount() {
		// For example, two managers with maxItems 5 give 2 cells, and seven managers with maxItems
		// 5 give 5.
		if (this.nameList.size() > maxItems)
			return maxItems;
		else
			return this.nameList.size();
	}

	@Override
	public long getItemId(int paramInt) {
		return (long) paramInt;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.nameList.get(paramInt);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;	
		Log.d(TAG, "-----------getView()-----------");

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_attendance_application_itemfieldcard_fieldcard_gridmanager, null);

			vh = new ViewHolder();
			vh.portrait = (ImageViewForRoundByXfermode) convertView.findViewById(R.id.fieldcard_grid_managerPortrait);
			vh.delete = (ImageView) convertView.findViewById(R.id.fieldcard_grid_cancel);
			vh.name = (TextView) convertView.findViewById(R.id.fieldcard_grid_managerName);
			vh.acdId = (TextView) convertView.findViewById(R.id.fieldcard_grid_managerId);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The "portrait" key must be present. An empty value falls back to the default portrait
		// drawable without going through an address load.
		if(!this.nameList.get(position).get("portrait").isEmpty()){
			Picasso.with(context).load(this.nameList.get(position).get("portrait"))
					.placeholder(R.drawable.fieldcard_portrait)
					.error(R.drawable.fieldcard_portrait)
					.into(vh.portrait);
		}
		else{
			Picasso.with(context).load(R.drawable.fieldcard_portrait).into(vh.portrait);
		}
		vh.name.setText(this.nameList.get(position).get("name"));
		vh.acdId.setText(this.nameList.get(position).get("acdId"));

		// Both branches set visibility because cell views are reused: an icon shown for one cell
		// must be hidden again when the view is bound for a non-deletable grid.
		if(isDeletable){
			vh.delete.setVisibility(View.VISIBLE);
			vh.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener sees the list before the removal, so position still points at
					// the tapped manager. It must be set before any tap.
					mDeleteListener.OnDeleteClick(position);
					nameList.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		else{
			vh.delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	private List<Map<String, String>> nameList;
	private int maxItems;
	private boolean isDeletable;
	private OnDeleteListener mDeleteListener;

	static class ViewHolder {
		ImageViewForRoundByXfermode portrait;
		ImageView delete;
		TextView name;
		TextView acdId;
	}

	public interface OnDeleteListener {
		void OnDeleteClick(int position);
	}

	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}
}
