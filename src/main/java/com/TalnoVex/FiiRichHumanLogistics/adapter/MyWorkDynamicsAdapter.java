/*
 * Renders WorkDynamicsList items as work-story rows with avatar, name, staff id, job, date, time
 * span, copyable content, up to three attachment thumbnails, an optional location, and update,
 * history and who buttons. getView reuses recycled row views through a ViewHolder kept in the tag,
 * then rebinds every part and attaches fresh click listeners that capture the current position.
 * Each tappable part reports that position to its own listener interface, set through the matching
 * setter, so the caller decides what a tap does. The constructor's flag applies to all rows: 1
 * makes the portrait non-clickable, 2 greys out history and makes it non-clickable.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.WorkDynamicsList;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class MyWorkDynamicsAdapter extends BaseAdapter {
    private final static String TAG = "[FMP]" + MyWorkDynamicsAdapter.class.getSimpleName();

    private List<WorkDynamicsList> list;
    private Context context;
    /**
     * Mode for the whole list, fixed at construction: 1 disables portrait taps, 2 disables the
     * history link; any other value enables both.
     */
    private int flag;

    /**
     * Each listener starts null and is set by its setter; a listener must be set before the user
     * can tap its view, because the click handlers call it directly.
     */
    private OnPositionListener positionListener;
    private OnPortraitListener portraitListener;
    private OnWhoListener whoListener;
    private OnUpdateListener updateListener;
    private OnHistoryListener historyListener;
    private OnAttach1Listener attach1Listener;
    private OnAttach2Listener attach2Listener;
    private OnAttach3Listener attach3Listener;

    public MyWorkDynamicsAdapter(Context context, List<WorkDynamicsList> list, int flag) {
        this.context = context;
        this.list = list;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");

        // final so the long-click listener can read this item's content when it fires later.
        final WorkDynamicsList workDynamicsList = (WorkDynamicsList) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_workdynamics_list_listitem, null);
            holder = new ViewHolder();
            holder.portrait = (ImageViewForRoundByXfermode)convertView.findViewById(R.id.workdynamics_list_item_portrait); // 头像
            holder.name = (TextView)convertView.findViewById(R.id.workdynamics_list_item_name); // 姓名
            holder.staffId = (TextView)convertView.findViewById(R.id.workdynamics_list_item_staffId); // 工号
            holder.job = (TextView)convertView.findViewById(R.id.workdynamics_list_item_job); // 岗位名称
            holder.fDate = (TextView)convertView.findViewById(R.id.workdynamics_list_item_fDate); // 工作故事的时间
            holder.StartEndTime = (TextView)convertView.findViewById(R.id.workdynamics_list_item_start_end_time); // 时间上报故事
            holder.content = (TextView)convertView.findViewById(R.id.workdynamics_list_item_content); // 内容
            holder.attachlayout = (LinearLayout)convertView.findViewById(R.id.workdynamics_list_item_attach); // 附件布局
            holder.attach1 = (ImageView)convertView.findViewById(R.id.workdynamics_list_item_attach1); // 附件1
            holder.attach2 = (ImageView)convertView.findViewById(R.id.workdynamics_list_item_attach2); // 附件2
            holder.attach3 = (ImageView)convertView.findViewById(R.id.workdynamics_list_item_attach3); // 附件3
            holder.location = (TextView)convertView.findViewById(R.id.workdynamics_list_item_location); // 定位公司名称
            holder.who = (ImageView)convertView.findViewById(R.id.workdynamics_list_item_who); // 人名
            holder.update = (TextView)convertView.findViewById(R.id.workdynamics_list_item_update); // 更新
            holder.history = (TextView)convertView.findViewById(R.id.workdynamics_list_item_history); // 历史

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Set view
        if(!workDynamicsList.getStaffPicPath().isEmpty()){
            // getStaffPicPath must be non-null since isEmpty is called on it. A non-empty path is
            // parsed as a Uri and loaded, with the default avatar shown while loading and on
            // failure; an empty path loads the default avatar directly. Loading into the view on
            // every bind also replaces any pending Picasso load from the row this view showed
            // before.
            Picasso.with(context).load(Uri.parse(workDynamicsList.getStaffPicPath()))
                    .placeholder(R.drawable.sign_default_avatar).error(R.drawable.sign_default_avatar).into(holder.portrait);
        }else{
            Picasso.with(context).load(R.drawable.sign_default_avatar).into(holder.portrait);
        }

        // Mode 1 only clears clickability; no portrait listener is attached in that mode.
        if(flag == 1){
            holder.portrait.setClickable(false);
        }else{
            holder.portrait.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    portraitListener.OnClick(position);
                }
            });
        }

        holder.name.setText(workDynamicsList.getName());
        // Wraps the staff id in parentheses, e.g. "12345" becomes "(12345)".
        holder.staffId.setText("(" + workDynamicsList.getStaffId() + ")");

        holder.job.setText(workDynamicsList.getWorkAssignment());

        holder.fDate.setText(workDynamicsList.getfDate());
        // Joins start and end with " - ", e.g. "09:00" and "18:00" give "09:00 - 18:00".
        holder.StartEndTime.setText(workDynamicsList.getWorkStoryStime() + " - " + workDynamicsList.getWorkStoryEtime());
        holder.content.setText(workDynamicsList.getWorkStoryContent());

        // A long press copies the content as plain text labelled "message" and shows a toast.
        // Returning false reports the long click as not consumed.
        holder.content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("message", workDynamicsList.getWorkStoryContent()));

                Toast.makeText(context, context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // getAttachmentList must be non-null. With no attachments all three slots are GONE and
        // take no space; otherwise every slot is first set INVISIBLE, keeping its space, and the
        // loop makes visible only the slots it fills. Example: two attachments show slots 1 and 2,
        // while slot 3 stays invisible but keeps its width. Resetting first also stops a recycled
        // row from showing a previous row's third slot.
        if(workDynamicsList.getAttachmentList().size() == 0){
            // Hide all attachs
            holder.attach1.setVisibility(View.GONE);
            holder.attach2.setVisibility(View.GONE);
            holder.attach3.setVisibility(View.GONE);
        }else{
            // First hide all attachs
            holder.attach1.setVisibility(View.INVISIBLE);
            holder.attach2.setVisibility(View.INVISIBLE);
            holder.attach3.setVisibility(View.INVISIBLE);
            // Only indexes 0, 1 and 2 have a branch, so entries after the third are read but not
            // shown.
            for(int i = 0; i < workDynamicsList.getAttachmentList().size(); i ++) {
                // Each entry must be a Map<String, String> with non-null attachmentType and
                // attachmentPath. Type "1" with a non-empty path loads the image, scaled and
                // cropped to the slot. Type "2" shows the document icon. Any other case leaves the
                // slot empty, but the slot is still shown.
                final Map<String, String> maps = workDynamicsList.getAttachmentList().get(i);
                if (i == 0) {
                    if(maps.get("attachmentType").equals("1") && !maps.get("attachmentPath").isEmpty()){ // 图片
                        Picasso.with(context).load(maps.get("attachmentPath")).placeholder(R.drawable.work_pic_big)
                                .error(R.drawable.work_pic_big).fit().centerCrop().into(holder.attach1);
                    }else if(maps.get("attachmentType").equals("2")){ // PDF Excel WORD
                        Picasso.with(context).load(R.drawable.work_pdf_big).into(holder.attach1);
                    }else{
                        // Cancelling drops any pending Picasso load into this slot from an earlier
                        // binding, so that image cannot land after the slot was cleared.
                        Picasso.with(context).cancelRequest(holder.attach1);
                        holder.attach1.setImageDrawable(null);
                    }

                    holder.attach1.setVisibility(View.VISIBLE); // Show attach1

                    // The three slots report the same row position to three separate listeners;
                    // which slot was tapped is told by which listener fires, not by an argument.
                    holder.attach1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attach1Listener.OnClick(position);
                        }
                    });
                }else if(i == 1){
                    if(maps.get("attachmentType").equals("1") && !maps.get("attachmentPath").isEmpty()){ // 图片
                        Picasso.with(context).load(maps.get("attachmentPath")).placeholder(R.drawable.work_pic_big)
                                .error(R.drawable.work_pic_big).fit().centerCrop().into(holder.attach2);
                    }else if(maps.get("attachmentType").equals("2")){ // PDF Excel WORD
                        Picasso.with(context).load(R.drawable.work_pdf_big).into(holder.attach2);
                    }else{
                        Picasso.with(context).cancelRequest(holder.attach2);
                        holder.attach2.setImageDrawable(null);
                    }

                    holder.attach2.setVisibility(View.VISIBLE); // Show attach2

                    holder.attach2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attach2Listener.OnClick(position);
                        }
                    });
                }else if(i == 2) {
                    if(maps.get("attachmentType").equals("1") && !maps.get("attachmentPath").isEmpty()){ // 图片
                        Picasso.with(context).load(maps.get("attachmentPath")).placeholder(R.drawable.work_pic_big)
                                .error(R.drawable.work_pic_big).fit().centerCrop().into(holder.attach3);
                    }else if(maps.get("attachmentType").equals("2")){ // PDF Excel WORD
                        Picasso.with(context).load(R.drawable.work_pdf_big).into(holder.attach3);
                    }else{
                        Picasso.with(context).cancelRequest(holder.attach3);
                        holder.attach3.setImageDrawable(null);
                    }

                    holder.attach3.setVisibility(View.VISIBLE); // Show attach3

                    holder.attach3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            attach3Listener.OnClick(position);
                        }
                    });
                }
            }
        }

        // The item's own flag is separate from the adapter's flag. Item flag 2 hides the location;
        // any other value shows the location text and reports taps to the position listener.
        if(workDynamicsList.getFlag() == 2){ // 未开通轨迹
            holder.location.setVisibility(View.GONE);
        }else{ // 其它
            holder.location.setVisibility(View.VISIBLE);
            holder.location.setText(workDynamicsList.getLocation());

            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionListener.OnClick(position);
                }
            });
        }

        // The update and who buttons are wired on every row, whatever either flag holds.
        holder.update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateListener.OnClick(position);
            }
        });

        // The label is the history string resource followed by the count in parentheses, e.g. a
        // count of 5 appends "(5)".
        holder.history.setText(context.getString(R.string.workdynamics_list_teamlist_history) + "(" + workDynamicsList.getCount() + ")");

        // In mode 2 the history text is greyed with the colorView colour and made non-clickable,
        // and no history listener is attached.
        if(flag == 2){ // 好友关心列表没有历史记录
            holder.history.setClickable(false);
            holder.history.setTextColor(context.getResources().getColor(R.color.colorView));
        }else{
            holder.history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    historyListener.OnClick(position);
                }
            });
        }

        holder.who.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whoListener.OnClick(position);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views once per inflated row so later binds skip findViewById.
     */
    static class ViewHolder {
        ImageViewForRoundByXfermode portrait; // 头像
        TextView name; // 姓名
        TextView staffId; // 工号
        TextView job; // 岗位名称
        TextView fDate; // 工作故事的时间
        TextView StartEndTime; // 工作故事上报时间
        TextView content; // 内容
        LinearLayout attachlayout; // 附件布局
        ImageView attach1; // 附件1
        ImageView attach2; // 附件2
        ImageView attach3; // 附件3
        TextView location; // 定位公司名称
        ImageView who; // 人名
        TextView update; // 更新
        TextView history; // 历史
    }

    /**
     * Each setter replaces the previously held listener of its kind; the adapter holds one of
     * each.
     */
    public void setOnPositionListener(OnPositionListener positionListener){
        this.positionListener = positionListener;
    }

    public void setOnPortraitListener(OnPortraitListener portraitListener){
        this.portraitListener = portraitListener;
    }

    public void setOnWhoListener(OnWhoListener whoListener){
        this.whoListener = whoListener;
    }

    public void setOnUpdateListener(OnUpdateListener updateListener){
        this.updateListener = updateListener;
    }

    public void setOnHistoryListener(OnHistoryListener historyListener){
        this.historyListener = historyListener;
    }

    public void setOnAttach1Listener(OnAttach1Listener attach1Listener){
        this.attach1Listener = attach1Listener;
    }

    public void setOnAttach2Listener(OnAttach2Listener attach2Listener){
        this.attach2Listener = attach2Listener;
    }

    public void setOnAttach3Listener(OnAttach3Listener attach3Listener){
        this.attach3Listener = attach3Listener;
    }

    // 定义接口
    public interface OnPositionListener {
        /**
         * Every callback receives only the adapter position of the tapped row, so the item must be
         * looked up in the list by that index.
         */
        void OnClick(int position);
    }

    public interface OnPortraitListener {
        void OnClick(int position);
    }

    public interface OnWhoListener {
        void OnClick(int position);
    }

    public interface OnUpdateListener {
        void OnClick(int position);
    }

    public interface OnHistoryListener {
        void OnClick(int position);
    }

    /**
     * One interface per attachment slot, numbered by slot, so 1 belongs to the first attachment
     * shown.
     */
    public interface OnAttach1Listener {
        void OnClick(int position);
    }

    public interface OnAttach2Listener {
        void OnClick(int position);
    }

    public interface OnAttach3Listener {
        void OnClick(int position);
    }
}
