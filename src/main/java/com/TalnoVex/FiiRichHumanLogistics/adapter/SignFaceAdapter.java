/*
 * Binds review rows for staff face photos: name, bracketed staff id, organisation, an avatar and
 * before/after face images, with the layout chosen by the reviewStatus field. Rows with status "0"
 * are pending. They show agree and refuse buttons that pass the row position to the registered
 * listeners, or, once batch mode is switched on with setAllChoiceOpen, a checkbox whose choice is
 * kept in the public state map while the buttons are greyed out. Other statuses show a finished
 * panel with a review time and a coloured status label. setAllChoiceOpen only stores the flag, so
 * rows switch mode on the next redraw, such as the one in setAllChosed.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SignFaceAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySignFaceAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Batch-selection mode: false gives pending rows active agree and refuse buttons, true gives
     * them a checkbox instead.
     */
    private boolean open = false;//默认关闭
    /**
     * Positions of checked rows; unchecking removes the key, so size() counts the selections.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();

    private OnAgreeListener aggreeListener;
    private OnRefuseListener refuseListener;

    private CheckBox mSelectAllBtn;
    private TextView allChoiceText;

    /**
     * This form leaves mSelectAllBtn and allChoiceText null, and the batch-mode checkbox listener
     * writes to both, so batch mode needs the four-argument constructor.
     */
    public SignFaceAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public SignFaceAdapter(Context context, List<Map<String, String>> list, CheckBox mSelectAllBtn, TextView allChoiceText) {
        super();
        this.context = context;
        this.list = list;
        this.mSelectAllBtn = mSelectAllBtn;
        this.allChoiceText = allChoiceText;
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
        // Ids are not used; every row reports 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        Map<String, String> item = (Map<String, String>) getItem(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.fragment_face_myface_sign_listitem, null);
            holder = new ViewHolder();
            holder.choose = (CheckBox) view.findViewById(R.id.sign_myface_item_choose);
            holder.name = (TextView) view.findViewById(R.id.sign_myface_item_name);
            holder.portrait = (ImageViewForRoundByXfermode) view.findViewById(R.id.sign_myface_item_portrait);
            holder.staffId = (TextView) view.findViewById(R.id.sign_myface_item_staffId);
            holder.BU = (TextView) view.findViewById(R.id.sign_myface_item_BU);

            holder.waiting = (LinearLayout) view.findViewById(R.id.sign_myface_item_waiting);
            holder.refuse = (TextView) view.findViewById(R.id.sign_myface_item_waiting_refuse);
            holder.agree = (TextView) view.findViewById(R.id.sign_myface_item_waiting_agree);

            holder.finish = (LinearLayout) view.findViewById(R.id.sign_myface_item_finish);
            holder.status = (TextView) view.findViewById(R.id.sign_myface_item_finish_status);

            holder.signtime = (TextView) view.findViewById(R.id.sign_myface_item_finish_time);

            holder.before = (ImageView) view.findViewById(R.id.face_myface_item_photo_before);
            holder.after = (ImageView) view.findViewById(R.id.face_myface_item_photo_after);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A row whose map is empty keeps whatever a recycled view last showed.
        if (!item.isEmpty()) {

            ///根据签署状态选择显示内容
            if (item.get("reviewStatus").equals("0")) {

                // Status "0" is pending, so the action panel is shown and the finished panel
                // hidden; reviewStatus must be present, since equals is called on it directly.
                holder.waiting.setVisibility(View.VISIBLE);
                holder.finish.setVisibility(View.GONE);

                // In batch mode the checkbox is shown and the action buttons are greyed and made
                // unclickable, so decisions go through selection.
                if (open) {
                    holder.choose.setVisibility(View.VISIBLE);
                    // The listener is replaced before the setChecked below, so a recycled box
                    // reports to this position and not to the row it last showed.
                    holder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + isChecked);

                            if (isChecked) {
                                state.put(position, isChecked);
                            } else {
                                state.remove(position);
                            }
                            // Select-all turns on only when state holds as many keys as the list
                            // has rows, finished rows included; with 3 pending of 5 rows, taps
                            // reach only 3, while setAllChosed(true) adds all 5.
                            mSelectAllBtn.setChecked(state.size() == list.size());
                            // The label follows the select-all box: the cancel text while it is
                            // checked, the plain select-all text otherwise.
                            if (mSelectAllBtn.isChecked()) {
                                allChoiceText.setText(context.getString(R.string.sign_allchoice_cancel));
                            } else {
                                allChoiceText.setText(context.getString(R.string.sign_allchoice));
                            }
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
                        }

                    });
                    // Restoring the saved choice also fires the listener above, which refreshes
                    // select-all and its label.
                    holder.choose.setChecked(state.containsKey(position) ? true : false);

                    holder.refuse.setTextColor(context.getResources().getColor(R.color.colorView));
                    holder.agree.setTextColor(context.getResources().getColor(R.color.colorView));
                    holder.refuse.setClickable(false);
                    holder.agree.setClickable(false);

                } else {
                    holder.choose.setVisibility(View.GONE);

                    holder.refuse.setTextColor(context.getResources().getColor(R.color.colorRefuse));
                    holder.agree.setTextColor(context.getResources().getColor(R.color.colorAgree));
                    // Clickability and colours are set again here because a recycled row may have
                    // been greyed out in batch mode.
                    holder.refuse.setClickable(true);
                    holder.agree.setClickable(true);

                    // 设置监听器
                    holder.agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setOnAgreeListener must be called before a tap, since the callback
                            // is invoked directly; it receives the row index, not an id.
                            aggreeListener.onClick(position);
                        }
                    });

                    holder.refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Needs setOnRefuseListener in the same way as the agree button.
                            refuseListener.onClick(position);
                        }
                    });
                }


            } else {
                // Any status other than "0" shows the finished panel and hides the checkbox,
                // whatever the batch mode.
                holder.waiting.setVisibility(View.GONE);
                holder.finish.setVisibility(View.VISIBLE);
                holder.choose.setVisibility(View.GONE);

                holder.signtime.setText(item.get("reviewTime"));

                // Statuses 1 to 5 each choose a label and colour; any other value leaves the label
                // and colour as the recycled view last had them.
                switch (item.get("reviewStatus")) {
                    case "1":
                        //已同意
                        holder.status.setText(context.getString(R.string.sign_agree));
                        holder.status.setTextColor(Color.parseColor("#528ce1"));
                        break;
                    case "2":
                        //拒绝
                        holder.status.setText(context.getString(R.string.sign_refuse));
                        holder.status.setTextColor(Color.parseColor("#d60c0c"));
                        break;
                    case "3":
                        //退回
                        holder.status.setText(context.getString(R.string.sign_back));
                        holder.status.setTextColor(Color.parseColor("#fb7f1b"));
                        break;
                    case "4":
                        //提交
                        holder.status.setText(context.getString(R.string.submit));
                        holder.status.setTextColor(context.getResources().getColor(R.color.colorText1));
                        break;
                    case "5":
                        holder.status.setText(context.getString(R.string.sign_proccess));
                        holder.status.setTextColor(Color.parseColor("#2B9841"));
                        break;
                }

            }


            holder.name.setText(item.get("staffName"));
            // The id is wrapped in brackets, so 12345 shows as (12345).
            holder.staffId.setText("(" + item.get("staffId") + ")");
            holder.BU.setText(item.get("orgName"));

            // staffPicPath must be present; an empty value loads the bundled avatar, otherwise the
            // URI loads with that avatar as placeholder and error image.
            if (!item.get("staffPicPath").isEmpty()) {
                Picasso.with(context).load(Uri.parse(item.get("staffPicPath"))).placeholder(R.drawable.sign_default_avatar).error(R.drawable.sign_default_avatar).into(holder.portrait);
            } else {
                Picasso.with(context).load(R.drawable.sign_default_avatar).into(holder.portrait);
            }

         if (!item.get("oldFacePicPath").isEmpty()) {
             Picasso.with(context).load(Uri.parse(item.get("oldFacePicPath"))).placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(holder.before);
            } else {
                // Cancelling the request bound to this view stops an older load, started for a
                // recycled row, from later replacing the fallback image.
                Picasso.with(context).cancelRequest(holder.before);
                holder.before.setImageResource(R.drawable.visitor_band_head_bg);
            }

            if (!item.get("newFacePicPath").isEmpty()) {
                Picasso.with(context).load(Uri.parse( item.get("newFacePicPath"))).placeholder(R.drawable.visitor_band_head_bg).error(R.drawable.visitor_band_head_bg).into(holder.after);
            } else {
                // Same cancel-then-fallback handling for the after photo.
                Picasso.with(context).cancelRequest(holder.after);
                holder.after.setImageResource(R.drawable.visitor_band_head_bg);
            }
        }

        return view;

    }

    static class ViewHolder {
        CheckBox choose;

        TextView name;
        ImageViewForRoundByXfermode portrait;
        TextView staffId;
        TextView BU;

        LinearLayout waiting;
        TextView refuse;
        TextView agree;

        LinearLayout finish;
        TextView status;

        TextView signtime;

        ImageView before;
        ImageView after;
    }


    /**
     * Only stores the flag; rows switch between buttons and checkbox on the next redraw.
     */
    public void setAllChoiceOpen(boolean isOpen) {
        Log.d(TAG, "-----------setAllChoiceOpen()-----------");
        open = isOpen;
    }


    /**
     * Puts or removes every position from 0 to size-1, then redraws; mSelectAllBtn and its label
     * are not changed here.
     */
    public void setAllChosed(boolean isChecked) {
        Log.d(TAG, "-----------setAllChosed()-----------" + isChecked);
        for (int i = 0; i < list.size(); i++) {
            if (isChecked) {
                state.put(i, isChecked);
            } else {
                state.remove(i);
            }
            Log.d(TAG, "-----------setAllChosed()-----------" + state.toString());
        }
        notifyDataSetChanged();

    }

    /**
     * 回调接口
     */
    public interface OnAgreeListener {
        void onClick(int position);

    }

    public interface OnRefuseListener {
        void onClick(int position);

    }

    public void setOnAgreeListener(OnAgreeListener listener) {
        this.aggreeListener = listener;

    }

    public void setOnRefuseListener(OnRefuseListener listener) {
        this.refuseListener = listener;

    }

}
