/*
 * Feeds a grid of attached pictures. Each item is a map whose "portrait" value is an image address
 * that Picasso loads, and each cell has a delete icon. getCount caps the grid at maxItems, so
 * setMaxItems must be called first or the grid shows no cells. Tapping a delete icon first reports
 * the position to the OnDeleteListener, then removes that map from the shared list and asks the
 * grid to redraw.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyFieldCardAddedFileGridviewAdapter extends BaseAdapter {
	private Context context;
	private static final String TAG = "[FMP]" + MyFieldCardAddedFileGridviewAdapter.class.getSimpleName();

	public MyFieldCardAddedFileGridviewAdapter(Context context, List<Map<String, String>> namelist) {
		Log.d(TAG, "gridview列表：" + namelist);
		this.nameList = namelist;
		this.context = context;
	}

	/**
	 * This is the upper bound on cells shown. At the default of 0, getCount returns 0.
	 */
	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public int getCount() {
		// Shows the smaller of list size and maxItems: five pictures with maxItems 3 give 3 cells,
		// and the other two are never bound.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_attendance_application_itemfieldcard_fieldcard_gridpicture, null);

			vh = new ViewHolder();
			vh.portrait = (ImageView) convertView.findViewById(R.id.fieldcard_grid_picture);
			vh.delete = (ImageView) convertView.findViewById(R.id.fieldcard_grid_cancel);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Each map must hold a "portrait" value, or isEmpty has nothing to be called on. An empty
		// value loads the small default drawable instead of an address.
		if(!this.nameList.get(position).get("portrait").isEmpty()){
			Picasso.with(context).load(this.nameList.get(position).get("portrait"))
					.fit().centerCrop()
					.placeholder(R.drawable.work_pic_small)
					.error(R.drawable.work_pic_small)
					.into(vh.portrait);
		}
		else{
			Picasso.with(context).load(R.drawable.work_pic_small).into(vh.portrait);
		}

		vh.delete.setVisibility(View.VISIBLE);
		vh.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the removal, so it still finds the tapped item at
				// position. It must be set through setOnDeleteListener before any tap.
				mDeleteListener.OnDeleteClick(position);
				nameList.remove(position);
				// The redraw binds every cell again, so each delete icon gets a listener that
				// holds its new position after the list shifts.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private List<Map<String, String>> nameList;
	private int maxItems;
	private OnDeleteListener mDeleteListener;

	static class ViewHolder {
		ImageView portrait;
		ImageView delete;
	}

	public interface OnDeleteListener {
		void OnDeleteClick(int position);
	}

	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		mDeleteListener = deleteListener;
	}
}
