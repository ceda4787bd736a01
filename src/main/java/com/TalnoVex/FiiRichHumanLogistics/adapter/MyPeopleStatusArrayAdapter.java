/*
 * Binds PeopleStatusList items into status rows, with an action area whose behaviour depends on a
 * mode flag fixed at construction. Clicks in that area are reported to listeners the caller
 * registers. Mode 1 shows an add button, greyed and labelled as added when the item's status is 1,
 * that otherwise reports acdId, name, position and portrait. Mode 2 shows follow or unfollow
 * according to the item's attention flag and reports staff ID and position; any other mode hides
 * the area. Each click listener is created while the row is bound, keeps that row's position, and
 * reads the item back through getItem when clicked.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.PeopleStatusList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyPeopleStatusArrayAdapter extends ArrayAdapter<PeopleStatusList> {
    private static final String TAG = "[FMP]" + MyPeopleStatusArrayAdapter.class.getSimpleName();
    private int resourceId;
    private Context mContext;
    /**
     * Mode selector. Values 1 and 2 have their own branches in getView; any other value, including
     * the default 0, hides the action area.
     */
    private int flag = 0; // 0-正负条，1-更多状态，2-组织关注

    public MyPeopleStatusArrayAdapter(Context mContext, int mResourceId, List<PeopleStatusList> objects) { //构造器
        super(mContext, mResourceId, objects);
        this.mContext = mContext;
        this.resourceId = mResourceId;
    }

    // 带flag的构造方法，用于更多状态和组织关注
    public MyPeopleStatusArrayAdapter(Context mContext, int mResourceId, List<PeopleStatusList> objects, int currentFlag) {
        // Only this constructor sets flag; the three-argument constructor leaves it at 0.
        super(mContext, mResourceId, objects);
        this.mContext = mContext;
        this.resourceId = mResourceId;
        this.flag = currentFlag;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        PeopleStatusList people = getItem(position);
        View view;
        ViewHolder viewHolder;
        // Inflating happens only when there is no row to reuse. A reused row already carries its
        // ViewHolder as its tag.
        if (convertView == null) {
            // 避免每次都调用inflate加载布局，先判断convertView
            view = LayoutInflater.from(mContext).inflate(resourceId, null);
            // 在首次加载Item布局的时候，会创建一个ViewHolder对象
            viewHolder = new ViewHolder(); // 并将这个ViewHolder保存在Item布局的Tag当中,以后可以通过getTag的方法进行重用
            viewHolder.portrait =  view.findViewById(R.id.status_item_portrait);
            viewHolder.name =  view.findViewById(R.id.status_item_name);
            viewHolder.group =  view.findViewById(R.id.status_item_group);
            viewHolder.staffId =  view.findViewById(R.id.status_item_staffId);
            viewHolder.job =  view.findViewById(R.id.status_item_job);
            viewHolder.location =  view.findViewById(R.id.status_item_location);
            viewHolder.date =  view.findViewById(R.id.status_item_date);
            viewHolder.phone = view.findViewById(R.id.status_item_phone); // 联系方式
            viewHolder.addPeople = view.findViewById(R.id.status_item_addPeople); // 添加人员
            viewHolder.acdId = view.findViewById(R.id.status_item_acdId);
            viewHolder.addpeopleLayout = view.findViewById(R.id.status_item_addPeople_layout);
            viewHolder.off = view.findViewById(R.id.status_item_onoff);
            viewHolder.addAttention = view.findViewById(R.id.status_item_addattention);
            viewHolder.cancaleAttention = view.findViewById(R.id.status_item_cancleattention);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // A null item leaves a reused row showing its previous contents and listeners.
        if (people != null) {
            // 设置头像
            if (people.getPortrait().equals("null") || people.getPortrait().isEmpty()) {
                // 如果头像为空
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(viewHolder.portrait);
            } else {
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
                viewHolder.group.setText("");
            }
            // 设置职务
            viewHolder.job.setText("(" + people.getJob() + ")");
            // 设置定位点
            viewHolder.location.setText(people.getLocation());
            // 设置时间
            viewHolder.date.setText(people.getDate());
            // 设置电话
            viewHolder.phone.setText(people.getPhone());
            // 设置账号
            viewHolder.acdId.setText(people.getAcdId());
            // 是否显示/隐藏 离线标签
            if (people.getOnlineFlag() == 0) {
                // An online flag of 0 shows the offline label and any other value hides it. Both
                // branches are needed because a reused row keeps its old visibility.
                viewHolder.off.setVisibility(View.VISIBLE);
            } else {
                viewHolder.off.setVisibility(View.GONE);
            }

            // 是否显示按钮（正负条没有）
            if (flag == 1) {
                // 如果是更多状态传来的信息
                viewHolder.addpeopleLayout.setVisibility(View.VISIBLE);
                // In mode 1 only the add button shows, and both attention buttons are hidden.
                viewHolder.addPeople.setVisibility(View.VISIBLE);
                viewHolder.addAttention.setVisibility(View.GONE);
                viewHolder.cancaleAttention.setVisibility(View.GONE);
                // 是否显示添加人员、是否clickable
                if (people.getStatus() == 1) {
                    // 如果该人员已经添加过，则置灰
                    viewHolder.addPeople.setBackgroundColor(
                            mContext.getResources().getColor(R.color.colorView));
                    viewHolder.addPeople.setText(R.string.people_search_added);
                    // Already-added rows are greyed with colorView, relabelled, and made
                    // non-clickable; no new listener is attached on this branch.
                    viewHolder.addpeopleLayout.setClickable(false);
                } else {
                    // Rows not yet added get the teal background and a listener built with this
                    // position. That listener replaces any earlier one, so a reused row reports
                    // its current position.
                    viewHolder.addPeople.setBackgroundColor(Color.parseColor("#00c0bb"));
                    viewHolder.addPeople.setText(R.string.people_search_toadd);
                    // 设置点击回调
                    viewHolder.addpeopleLayout.setOnClickListener(new OnMoreStatusClickListener(position));
                }
            } else if (flag == 2) {
                // 如果是 组织关注 传来的信息
                viewHolder.addpeopleLayout.setVisibility(View.VISIBLE);
                // The add button is hidden, and the layout click goes to the follow listener when
                // the attention flag is 0 or to the unfollow listener when it is 1.
                viewHolder.addPeople.setVisibility(View.GONE);
                // 根据关注标志显示按钮
                if (people.getAttentionFlag() == 0) {
                    //  关注按钮
                    viewHolder.addAttention.setVisibility(View.VISIBLE);
                    // INVISIBLE, unlike GONE, keeps the hidden button's space, so the visible one
                    // does not shift.
                    viewHolder.cancaleAttention.setVisibility(View.INVISIBLE); // 清除关注，隐藏
                    viewHolder.addpeopleLayout.setOnClickListener(
                            new OnAddAttentionClickListener(position));
                } else if (people.getAttentionFlag() == 1) {
                    // 清除关注按钮
                    viewHolder.cancaleAttention.setVisibility(View.VISIBLE);
                    viewHolder.addAttention.setVisibility(View.INVISIBLE); // 关注，隐藏
                    viewHolder.addpeopleLayout.setOnClickListener(
                            new OnCancleAttentionClickListener(position));
                }
            } else {
                // 默认-正负条
                viewHolder.addpeopleLayout.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * 设置点击“添加人员”的点击事件的监听接口
     */
    public interface onAddPeopleListener {
        /**
         * 添加人员按钮被点击
         */
        void onAddPeopleClick(ArrayList<String> mAcdIdList);
    }

    /**
     * Receiver of add-people clicks. It must be set with setOnAddPeopleListener before any mode-1
     * click, since onClick calls it without a null check.
     */
    private onAddPeopleListener mOnAddPeopleListener;

    public void setOnAddPeopleListener(onAddPeopleListener mOnAddPeopleListener) {
        this.mOnAddPeopleListener = mOnAddPeopleListener;
    }

    /**
     * Holds the row position captured at bind time and looks the item up by that position when
     * clicked.
     */
    private class OnMoreStatusClickListener implements View.OnClickListener {
        private int pos;

        OnMoreStatusClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // 更改Button背景色
            TextView addPeopleButton = view.findViewById(R.id.status_item_addPeople);
            // view is the clicked addpeopleLayout, so the lookup finds the add button inside it
            // and darkens it to mark the press.
            addPeopleButton.setBackgroundColor(Color.parseColor("#0a88a3"));

            // 通过pos获取对应的acdId
            PeopleStatusList peopleStatusList = getItem(pos);
            if (peopleStatusList != null) {
                // The payload order is fixed: acdId, name, position as text, portrait. For
                // example, a click on the third row sends "2" as the third element.
                ArrayList<String> mAcdIdList = new ArrayList<>();
                mAcdIdList.add(peopleStatusList.getAcdId()); // AcdId
                mAcdIdList.add(peopleStatusList.getName()); // Name
                mAcdIdList.add(String.valueOf(pos)); // 列表pos
                mAcdIdList.add(peopleStatusList.getPortrait()); // 头像地址

                // 回调
                mOnAddPeopleListener.onAddPeopleClick(mAcdIdList);
            }
        }
    }

    /**
     * 设置点击“加入关注”的点击事件的监听接口
     */
    public interface onAddAttentionListener {
        /**
         * 加入关注按钮被点击
         */
        void onAddAttentionClick(ArrayList<String> mStaffIdlist);
    }

    /**
     * Receiver of follow clicks. It must be set before a mode-2 click on an item whose attention
     * flag is 0, as it is called without a null check.
     */
    private onAddAttentionListener mOnAddAttentionListener;

    public void setOnAddAttentionListener(onAddAttentionListener mOnAddAttentionListener) {
        this.mOnAddAttentionListener = mOnAddAttentionListener;
    }

    private class OnAddAttentionClickListener implements View.OnClickListener {
        private int pos;

        OnAddAttentionClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // 通过pos获取对应的工号
            PeopleStatusList peopleStatusList = getItem(pos);
            if (peopleStatusList != null) {
                // The payload is the staff ID followed by the position as text; for example, the
                // sixth row sends [staffId, "5"].
                ArrayList<String> mStaffIdlist = new ArrayList<>();
                mStaffIdlist.add(peopleStatusList.getStaffId()); // StaffId
                mStaffIdlist.add(String.valueOf(pos)); // 列表pos

                // 回调
                mOnAddAttentionListener.onAddAttentionClick(mStaffIdlist);
            }
        }
    }

    /**
     * 设置点击“清除关注”的点击事件的监听接口
     */
    public interface onCancleAttentionListener {
        /**
         * 清除关注按钮被点击
         */
        void onCancleAttentionClick(ArrayList<String> mStaffIdlist);
    }

    /**
     * Receiver of unfollow clicks. It must be set before a mode-2 click on an item whose attention
     * flag is 1, as it is called without a null check.
     */
    private onCancleAttentionListener mOnCancleAttentionListener;

    public void setOnCancleAttentionListener(onCancleAttentionListener mOnCancleAttentionListener) {
        this.mOnCancleAttentionListener = mOnCancleAttentionListener;
    }

    /**
     * Mirrors the follow listener, sending the same staff ID and position payload but to the
     * unfollow receiver.
     */
    private class OnCancleAttentionClickListener implements View.OnClickListener {
        private int pos;

        OnCancleAttentionClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // 通过pos获取对应的工号
            PeopleStatusList peopleStatusList = getItem(pos);
            if (peopleStatusList != null) {
                ArrayList<String> mStaffIdlist = new ArrayList<>();
                mStaffIdlist.add(peopleStatusList.getStaffId()); // StaffId
                mStaffIdlist.add(String.valueOf(pos)); // 列表pos

                // 回调
                mOnCancleAttentionListener.onCancleAttentionClick(mStaffIdlist);
            }
        }
    }

    /**
     * One instance per inflated row, kept in the row's tag. The layout must contain every
     * status_item_* view for these fields to be non-null.
     */
    static class ViewHolder {
        ImageViewForRoundByXfermode portrait;
        TextView name;
        TextView group;
        TextView staffId;
        TextView job;
        TextView location;
        TextView date;
        TextView phone;
        TextView addPeople;
        TextView acdId;
        TextView off;
        RelativeLayout addpeopleLayout;
        TextView addAttention;
        TextView cancaleAttention;
    }
}
