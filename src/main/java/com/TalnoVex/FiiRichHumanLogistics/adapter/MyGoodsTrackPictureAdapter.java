/*
 * Shows a grid of attachment pictures headed by a fixed add-picture cell at position 0, which has
 * no checkbox. Cells 1 to n show list entry n-1, whose attachmentPath Picasso loads into a square
 * image view, and whose attachmentId is written into a text view. The name text view is hidden in
 * every cell. Ticking a picture's checkbox records its grid position in the public state map, so
 * keys run one higher than list indexes.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForSquare;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MyGoodsTrackPictureAdapter extends BaseAdapter{
    private static final String TAG = "[FMP]" + MyGoodsTrackFilterGridBrandAdapter.class.getSimpleName();

    private Context context;
    private ArrayList<Map<String, String>> list;

    /**
     * Keys are grid positions and values are always true; ticking the first attachment stores key
     * 1, not 0.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    public MyGoodsTrackPictureAdapter(Context mcontext, ArrayList<Map<String, String>> list) {
        this.context = mcontext;
        this.list=list;
    }

    @Override
    public int getCount() {
        // The extra cell is the leading add-picture tile, so an empty list still gives a count of
        // 1.
        return list.size()+1;
    }

    @Override
    public Object getItem(int i) {
        // Shifts by one so that grid position 1 returns list index 0.
        return list.get(i-1);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.d(TAG,"-----------getView()-----------");

        final ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_goodstrack_filter_brand_griditem, null);
            holder = new ViewHolder();

            holder.goodsBrandPicPath = (ImageViewForSquare) view.findViewById(R.id.goodstrack_filter_item_Portrait);
            holder.check = (CheckBox) view.findViewById(R.id.goodstrack_filter_item_choose);
            holder.goodsBrandId = (TextView) view.findViewById(R.id.goodstrack_filter_item_Id);
            holder.goodsBrandName = (TextView) view.findViewById(R.id.goodstrack_filter_item_Name);

            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        holder.goodsBrandName.setVisibility(View.GONE);

        // Cancelling first stops a Picasso load still running for this recycled view from landing
        // on the add tile; clearing the drawable then lets the add-picture background show.
        if (position == 0){
            holder.goodsBrandPicPath.setBackgroundResource(R.drawable.addwork_addpicture);
            Picasso.with(context).cancelRequest(holder.goodsBrandPicPath);
            holder.goodsBrandPicPath.setImageDrawable(null);
            holder.check.setVisibility(View.GONE);
        }else {
            holder.check.setVisibility(View.VISIBLE);
            // An empty path shows the default picture directly. The pending request is cancelled
            // first so that an earlier load into this recycled view cannot replace it later. For a
            // real path, the placeholder and the error image are that same default, and fit plus
            // centerCrop scale the image to the view's measured size.
            if (!list.get(position-1).get("attachmentPath").isEmpty()) {
                Picasso.with(context)
                        .load(list.get(position-1).get("attachmentPath"))
                        .placeholder(R.drawable.goodstrack_default_picture)
                        .error(R.drawable.goodstrack_default_picture)
                        .fit()
                        .centerCrop()
                        .into(holder.goodsBrandPicPath);
            }else {
                Picasso.with(context).cancelRequest(holder.goodsBrandPicPath);
                holder.goodsBrandPicPath.setImageResource(R.drawable.goodstrack_default_picture);
            }
            holder.goodsBrandId.setText(list.get(position-1).get("attachmentId"));

            // Rebound on each call so that it captures this position. No redraw is needed because
            // only the tapped box changes.
            holder.check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + holder.check.isChecked());
                    if (holder.check.isChecked()) {
                        state.put(position,true);
                    } else {
                        state.remove(position);
                    }
                    Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
                }
            });
            // Restores the tick from state; setChecked does not fire the click listener above.
            holder.check.setChecked(state.containsKey(position));
        }
        return view;
    }
    static class ViewHolder {
        ImageViewForSquare goodsBrandPicPath;
        CheckBox check;
        TextView goodsBrandId;
        TextView goodsBrandName;
    }
}
