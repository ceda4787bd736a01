/*
 * Fills a goods-tracking list. Each map gives a picture path, goods name, code, type name, brand
 * name and location, which are bound into a reused row through a ViewHolder. Pictures are loaded
 * by Picasso from the parsed path. A default drawable is shown while loading, on failure, or when
 * the path is empty.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyGoodsTrackArrayAdapter extends BaseAdapter {
	private Context context;

	public MyGoodsTrackArrayAdapter(Context context, List<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public long getItemId(int paramInt) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public Object getItem(int paramInt) {
		return this.list.get(paramInt);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Map<String, String> map = (Map<String, String>) getItem(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_goodstrack_list_listitem, null);
			vh = new ViewHolder();
			vh.goodsname = (TextView) convertView.findViewById(R.id.goodstrack_list_listitem_goodsname);
			vh.goodscode = (TextView) convertView.findViewById(R.id.goodstrack_list_listitem_goodscode);
			vh.goodstype = (TextView) convertView.findViewById(R.id.goodstrack_list_listitem_goodstype);
			vh.goodslocation = (TextView) convertView.findViewById(R.id.goodstrack_list_listitem_goodslocation);
			vh.picture = (ImageView) convertView.findViewById(R.id.goodstrack_list_listitem_goodspicture);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// goodsPicPath must be present in each map. An empty value loads the default drawable
		// directly, without fit or crop.
		if(!map.get("goodsPicPath").isEmpty()){
			Picasso.with(context).load(Uri.parse(map.get("goodsPicPath")))
					.fit().centerCrop()
					.placeholder(R.drawable.goodstrack_default_picture)
					.error(R.drawable.goodstrack_default_picture)
					.into(vh.picture);
		}
		else{
			Picasso.with(context).load(R.drawable.goodstrack_default_picture).into(vh.picture);
		}

		vh.goodsname.setText(map.get("goodsName"));
		vh.goodscode.setText(map.get("goodsCode"));
		// Type and brand share one view, joined by a hyphen, such as "Chair-Oak". A missing key
		// shows as the text "null" on its side of the hyphen.
		vh.goodstype.setText(map.get("goodsTypeName")+"-"+ map.get("goodsBrandName"));
		vh.goodslocation.setText(map.get("locationName"));

		return convertView;
	}

	private List<Map<String, String>> list;

	static class ViewHolder {
		ImageView picture;
		TextView goodsname;
		TextView goodscode;
		TextView goodstype;
		TextView goodslocation;
	}
}
