/*
 * Binds PeopleList items into ranked rows, reusing inflated rows through a ViewHolder kept in each
 * row's tag. When built with istop3 true, positions 0, 1 and 2 show the medal images no1, no2 and
 * no3 instead of a rank number. Every other row, and every row when istop3 is false, shows its
 * 1-based rank as text. getView then fills the portrait, name, staff ID, group, job, office,
 * on-work and date fields from the item.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyPeopleSortArrayAdapter extends ArrayAdapter<PeopleList> {
    private static final String TAG = "[FMP]" + MyPeopleSortArrayAdapter.class.getSimpleName();
    private int resourceId;
    /**
     * Fixed at construction; decides whether the first three positions get medal images.
     */
    private boolean isTop3;
    private Context mContext;

    public MyPeopleSortArrayAdapter(Context context, int textViewResourceId, List<PeopleList> objects, boolean istop3) { //构造器
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.resourceId = textViewResourceId;
        this.isTop3 = istop3;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getListView()-----------");
        PeopleList people = getItem(position); // 获取当前项的PeopleList实例
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            // 避免每次都调用inflate加载布局，先判断convertView
            view = LayoutInflater.from(mContext).inflate(resourceId, null);
            // 在首次加载Item布局的时候，会创建一个ViewHolder对象
            viewHolder = new ViewHolder(); // 并将这个ViewHolder保存在Item布局的Tag当中,以后可以通过getTag的方法进行重用
            viewHolder.numberImage = view.findViewById(R.id.sort_item_numberTop); // 前三名的大图标
            viewHolder.numberText = view.findViewById(R.id.sort_item_number); // 前三名之后的，圆圈 数字
            viewHolder.portrait = view.findViewById(R.id.sort_item_portrait);

            viewHolder.name = view.findViewById(R.id.sort_item_name);
            viewHolder.staffId = view.findViewById(R.id.sort_item_staffid);
            viewHolder.group = view.findViewById(R.id.sort_item_group);
            viewHolder.job = view.findViewById(R.id.sort_item_job);
            viewHolder.office = view.findViewById(R.id.sort_item_office);

            viewHolder.onWork = view.findViewById(R.id.sort_item_onwork);
            viewHolder.date = view.findViewById(R.id.sort_item_date);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null item leaves the row's previous contents untouched, including its rank display.
        if (people != null) {
            // 先设置排序Top3
            if (isTop3) {
                // Each branch sets the visibility of both numberImage and numberText, since a
                // reused row may arrive in the opposite state.
                if (position == 0) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no1);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else if (position == 1) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no2);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else if (position == 2) {
                    viewHolder.numberImage.setVisibility(View.VISIBLE);
                    viewHolder.numberImage.setImageResource(R.drawable.no3);
                    viewHolder.numberText.setVisibility(View.GONE);
                } else {
                    viewHolder.numberImage.setVisibility(View.GONE);
                    viewHolder.numberText.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.numberImage.setVisibility(View.GONE);
                viewHolder.numberText.setVisibility(View.VISIBLE);
            }
            // Rank text is set on every row, even when it is hidden, as position + 1; for example,
            // position 4 shows "5". The rank reflects list order only.
            viewHolder.numberText.setText(String.valueOf(position + 1));

            // 设置头像
            if (people.getPortrait().isEmpty() || people.getPortrait().equals("null")) {
                // 如果头像为空
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            } else {
                // An empty portrait or the text "null" falls back to the default drawable.
                // Otherwise Picasso loads the URL, using the same drawable as placeholder and
                // error image.
                Picasso.with(mContext)
                        .load(people.getPortrait())
                        .placeholder(R.drawable.people_bu_list_portrait)
                        .error(R.drawable.people_bu_list_portrait)
                        .into(viewHolder.portrait);
            }

            // 设置名字
            viewHolder.name.setText(people.getName());
            // 设置工号
            viewHolder.staffId.setText(people.getStaffId());
            // 设置工段
            if (!people.getGroup().equals("null")) {
                viewHolder.group.setText("(" + people.getGroup() + ")");
            } else {
                // Unlike the other two row adapters, an absent group here shows empty parentheses
                // "()" rather than blank text.
                viewHolder.group.setText("()");
            }
            // 设置职务
            viewHolder.job.setText(people.getJob());
            // 设置办公地点
            viewHolder.office.setText(people.getOffice());

            // 添加上下班/时间/状态
            viewHolder.onWork.setText(people.getOnWork());
            // 时间
            viewHolder.date.setText(people.getDate());
        }
        return view;
    }

    static class ViewHolder {
        ImageView numberImage;
        TextView numberText;
        ImageViewForRoundByXfermode portrait;

        TextView name;
        TextView staffId;
        TextView group;
        TextView job;
        TextView office;

        TextView onWork;
        TextView date;
    }
}
