/*
 * Feeds a grid of goods brands. Each map gives a picture path, a brand id and a name, and each
 * cell has a checkbox. Checked cells are tracked in the public state map, keyed by position. That
 * map is updated by the checkbox listener set in getView, by setAllChosed and by setChosed, and
 * callers read it to learn which brands are chosen. Because the keys are positions, the state only
 * matches the brands while the list keeps the same order and length.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForSquare;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyGoodsTrackFilterGridBrandAdapter extends BaseAdapter {
    private Context context;
    private static final String TAG = "[FMP]" + MyGoodsTrackFilterGridBrandAdapter.class.getSimpleName();

    public MyGoodsTrackFilterGridBrandAdapter(Context context, ArrayList<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public long getItemId(int paramInt) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int paramInt) {
        return this.list.get(paramInt);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        Log.d(TAG, "-----------getView()-----------");

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_goodstrack_filter_brand_griditem, null);

            vh = new ViewHolder();
            vh.goodsBrandPicPath = (ImageViewForSquare) convertView.findViewById(R.id.goodstrack_filter_item_Portrait);
            vh.check = (CheckBox) convertView.findViewById(R.id.goodstrack_filter_item_choose);
            vh.goodsBrandId = (TextView) convertView.findViewById(R.id.goodstrack_filter_item_Id);
            vh.goodsBrandName = (TextView) convertView.findViewById(R.id.goodstrack_filter_item_Name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // goodsBrandPicPath must be present in each map. An empty value loads the default brand
        // drawable without fit or crop.
        if(!this.list.get(position).get("goodsBrandPicPath").isEmpty()){
            Picasso.with(context).load(this.list.get(position).get("goodsBrandPicPath"))
                    .placeholder(R.drawable.goodstrack_brand)
                    .error(R.drawable.goodstrack_brand)
                    .fit().centerCrop()
                    .into(vh.goodsBrandPicPath);
        }
        else{
            Picasso.with(context).load(R.drawable.goodstrack_brand).into(vh.goodsBrandPicPath);
        }

        vh.goodsBrandId.setText(this.list.get(position).get("goodsBrandId"));
        vh.goodsBrandName.setText(this.list.get(position).get("goodsBrandName"));
        // The new listener is attached before setChecked below. If it were not, the old listener
        // on a reused cell would fire for the previous position and change that entry in state.
        vh.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + isChecked);

                // Only checked positions are kept as keys. The value is always true, so
                // containsKey is the real test.
                if (isChecked) {
                    state.put(position, true);
                }
                else {
                    state.remove(position);
                }
                Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
            }
        });
        // Restores the checkbox from state. The listener just attached fires only if the box
        // changes, and then it writes back the same value it was given.
        vh.check.setChecked(state.containsKey(position));

        return convertView;
    }

    private ArrayList<Map<String, String>> list;
    /**
     * The insertion order means logged state lists positions in the order their boxes were
     * checked. Positions never checked, or since unchecked, have no key.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    static class ViewHolder {
        ImageViewForSquare goodsBrandPicPath;
        TextView goodsBrandId;
        TextView goodsBrandName;
        CheckBox check;
    }

    /**
     * Adds or removes keys 0 to size-1, so with 4 brands, true yields {0,1,2,3} and false empties
     * those keys. The redraw then makes every visible checkbox follow.
     */
    public void setAllChosed(boolean istrue){
        Log.d(TAG, "-----------setAllChosed()-----------" + istrue);
        for (int i=0;i<this.list.size();i++){
            if(istrue){
                state.put(i,true);
            }
            else{
                state.remove(i);
            }
            Log.d(TAG, state.toString());
        }
        notifyDataSetChanged();
    }

    /**
     * Applies the same rule as a tap on one checkbox, then redraws so the box shows the new value.
     */
    public void setChosed(int position, boolean isCheck){
        if (isCheck) {
            state.put(position, true);
        }
        else {
            state.remove(position);
        }
        notifyDataSetChanged();
    }
}
