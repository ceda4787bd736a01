/*
 * Binds PeopleList items into rows, reusing inflated rows through a ViewHolder kept in each row's
 * tag. At construction it reads the signed-in user's saved data from the "FiiRichHumanInfo"
 * preferences. It takes the group ID from the "infoList" string, then stores as classTime the
 * "classWork1" value of the matching entry in the "classInfo" array inside "loginInfo". getView
 * fills each row's portrait (loaded by Picasso with a fallback drawable), its text fields and its
 * icon visibility from the item at that position.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are inflated from the layout passed as textViewResourceId, which must contain every
 * detail_item_* view looked up in getView; otherwise findViewById leaves those holder fields null.
 */
public class MyPeopleListArrayAdapter extends ArrayAdapter<PeopleList> {
    private static final String TAG = "[FMP]" + MyPeopleListArrayAdapter.class.getSimpleName();
    private int resourceId;
    private Context mContext;

    /**
     * Work start time of the user's class group, set only when the constructor finds a matching
     * classInfo entry; otherwise it stays null.
     */
    private String classTime;

    public MyPeopleListArrayAdapter(Context context, int textViewResourceId, List<PeopleList> objects) { //构造器
        super(context, textViewResourceId, objects);
        this.mContext = context;
        this.resourceId = textViewResourceId;

        // 读出本地存储的登陆信息
        SharedPreferences preferences = getContext().getSharedPreferences("FiiRichHumanInfo", Context.MODE_PRIVATE);
        try {
            ArrayList<String> infoList;
            // 读出登陆员信息中的组织ID
            String infoListStr = preferences.getString("infoList", "");
            // "infoList" must be a bracketed, comma-space separated string, e.g. "[a, b, c, 12]",
            // which becomes "a, b, c, 12". A value shorter than two characters makes substring
            // throw, and that is caught below so classTime stays unset.
            infoListStr = infoListStr.substring(1, infoListStr.length() - 1);
            // Splitting on ", " means no value may itself contain that sequence. An empty inner
            // string yields a one-element list, so get(3) below throws.
            infoList = new ArrayList<>(Arrays.asList(infoListStr.split(", ")));
            // Element 3 is taken as the group ID. In the example above it is 12. Fewer than four
            // elements or a non-numeric value throws, and that is caught below.
            Integer mGroupID = Integer.valueOf(infoList.get(3));

            // 读出更新的上下班时间
            JSONObject jsonObject = new JSONObject(preferences.getString("loginInfo", ""));
            // classInfo is read as text and parsed into an array. A missing key, or an empty
            // loginInfo, throws JSONException, which is caught below.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("classInfo"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                // Without a break, when several entries share the group the last one's classWork1
                // wins. An entry lacking classGroupId throws JSONException and ends the loop
                // early.
                if (item.getInt("classGroupId") == mGroupID) {
                    // 上班时间
                    classTime = item.getString("classWork1");
                    Log.d(TAG, "getListView()：classTime " + classTime);
                }
            }
        } catch (JSONException | IndexOutOfBoundsException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getListView()-----------");
        PeopleList people = getItem(position); // 获取当前项的PeopleList实例
        View view;
        ViewHolder viewHolder;
        // A null convertView means there is no row to reuse. A reused row already carries its
        // ViewHolder as its tag, so findViewById runs once per row view.
        if (convertView == null) {
            // 避免每次都调用inflate加载布局，先判断convertView
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            // 在首次加载Item布局的时候，会创建一个ViewHolder对象
            viewHolder = new ViewHolder(); // 并将这个ViewHolder保存在Item布局的Tag当中,以后可以通过getTag的方法进行重用
            viewHolder.portrait = view.findViewById(R.id.detail_item_portrait);
            viewHolder.icon = view.findViewById(R.id.detail_item_icon);

            viewHolder.name = view.findViewById(R.id.detail_item_name);
            viewHolder.staffId = view.findViewById(R.id.detail_item_staffid);
            viewHolder.group = view.findViewById(R.id.detail_item_group);
            viewHolder.job = view.findViewById(R.id.detail_item_job);
            viewHolder.office = view.findViewById(R.id.detail_item_office);

            viewHolder.onWork = view.findViewById(R.id.detail_item_onwork);
            viewHolder.status = view.findViewById(R.id.detail_item_status);
            viewHolder.date = view.findViewById(R.id.detail_item_date);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // If getItem returns null, the row is returned with whatever contents a reused view
        // already held.
        if (people != null) {
            // 设置头像
            if (people.getPortrait().equals("null") || people.getPortrait().isEmpty()) {
                // 如果头像为空
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            } else {
                // Both the literal text "null" and an empty string count as no portrait. Here the
                // placeholder shows while loading, and the same drawable replaces a failed load.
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
                // Group text "null" marks an absent group. For example, "A1" shows as "(A1)" and
                // an absent group shows nothing; the else branch clears text left by a reused row.
                viewHolder.group.setText("(" + people.getGroup() + ")");
            } else {
                viewHolder.group.setText("");
            }
            // 设置职务
            viewHolder.job.setText(people.getJob());
            // 设置办公地点
            viewHolder.office.setText(people.getOffice());

            // 上下班时间
            viewHolder.onWork.setText(people.getOnWork());
            viewHolder.status.setText(people.getStatus()); // 到厂状态
            viewHolder.date.setText(people.getDate());

            // Any nonzero flag shows the icon. Both branches set visibility because a reused row
            // keeps its previous state.
            if (people.getFlag() != 0) {
                // flag不为0时显示图标
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
        }
        return view;
    }

    static class ViewHolder {
        ImageViewForRoundByXfermode portrait;
        ImageView icon;

        TextView name;
        TextView staffId;
        TextView group;
        TextView job;
        TextView office;

        TextView onWork;
        TextView status;
        TextView date;
    }
}
