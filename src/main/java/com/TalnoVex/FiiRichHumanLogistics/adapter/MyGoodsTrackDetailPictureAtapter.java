/*
 * Feeds a grid of square pictures for a goods-tracking detail view. Each map supplies an
 * "attachmentPath" address that Picasso loads into an ImageViewForSquare, cropped to fit. getCount
 * shows at most maxItems pictures, so setMaxItems must be called before the grid is drawn or it
 * shows no cells.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForSquare;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class MyGoodsTrackDetailPictureAtapter extends BaseAdapter {
	private Context context;
	private static final String TAG = "[FMP]" + MyWorkDynamicsConcernedGridviewAdapter.class.getSimpleName();

	public MyGoodsTrackDetailPictureAtapter(Context context, ArrayList<Map<String, String>> namelist) {
		Log.d(TAG, "gridview列表：" + namelist);
		this.attachList = namelist;
		this.context = context;
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public int getCount() {
		// Eight attachments with maxItems 6 give 6 cells. The remaining two stay in the list but
		// are never bound.
		if (this.attachList.size() > maxItems)
			return maxItems;
		else
			return this.attachList.size();
	}

	@Override
	public long getItemId(int paramInt) {
		return (long) paramInt;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.attachList.get(paramInt);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Log.d(TAG, "-----------getView()-----------");

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_goodstrack_detail_picture_griditem, null);

			vh = new ViewHolder();
			vh.portrait = (ImageViewForSquare) convertView.findViewById(R.id.goodstrack_detail_griditem_picture);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The attachmentPath key must be present. An empty value loads the large default drawable
		// without fit or crop, and the same drawable covers loading and failed loads.
		if(!this.attachList.get(position).get("attachmentPath").isEmpty()){
			Picasso.with(context).load(this.attachList.get(position).get("attachmentPath"))
					.fit().centerCrop()
					.placeholder(R.drawable.work_pic_big)
					.error(R.drawable.work_pic_big)
					.into(vh.portrait);
		}
		else{
			Picasso.with(context).load(R.drawable.work_pic_big).into(vh.portrait);
		}

		return convertView;
	}

	private ArrayList<Map<String, String>> attachList;
	private int maxItems;

	static class ViewHolder {
		ImageViewForSquare portrait;
	}
}
