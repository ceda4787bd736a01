/*
 * Binds field-card sign records, each a string-keyed map, to list rows that show the applicant,
 * the application times and the reason. A pending record gets agree and refuse actions, and a
 * finished record gets its review result. Multi-select is switched on through setAllChoiceOpen.
 * Pending rows then show a checkbox, their actions are greyed and unclickable, and checked
 * positions collect in the public state map. setAllChosed fills or clears that map for all
 * positions and redraws. Each checkbox change recomputes the external select-all box and its label
 * from the count of checked positions.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.local.ImageViewForRoundByXfermode;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 外勤卡签核适配器
 */

public class MySignFieldcardArrayAdapter extends BaseAdapter {
    private static final String TAG ="[FMP]" + com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String,String>> list;
    /**
     * Multi-select mode, read at bind time. Setting it does not redraw rows by itself.
     */
    private boolean open = false;
    /**
     * Host-owned select-all box and label. They are set only by the four-argument constructor and
     * written by the row checkbox listener.
     */
    private CheckBox mSelectAllBtn;
    private TextView allChoiceText;
    /**
     * Positions of checked rows mapped to true. Unchecking removes the key, so size() is the
     * number of checked rows.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();
    private com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.OnAgreeListener aggreeListener;
    private com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.OnRefuseListener refuseListener;

    /**
     * Leaves the select-all views unset. The checkbox listener writes to them, so multi-select
     * mode relies on the other constructor.
     */
    public MySignFieldcardArrayAdapter(Context context, List<Map<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    public MySignFieldcardArrayAdapter(Context context, List<Map<String, String>> list, CheckBox mSelectAllBtn, TextView allChoiceText) {
        super();
        this.context = context;
        this.list = list;
        this.mSelectAllBtn = mSelectAllBtn;
        this.allChoiceText =  allChoiceText;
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
        com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.ViewHolder viewHolder = null;
        // The map comes straight from the held list, which the constructor stores without copying.
        final Map<String, String> map = (Map<String, String>) getItem(position);
        // Child views are looked up only on first inflation. Recycled rows reuse the cached
        // holder, so every view changed below must be set again on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_message_signature_fieldcard_list_listitem, null);
            viewHolder = new com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.ViewHolder();
            viewHolder.choose = (CheckBox) convertView.findViewById(R.id.sign_fieldcard_item_choose);
            viewHolder.portrait = (ImageViewForRoundByXfermode) convertView.findViewById(R.id.sign_fieldcard_item_portrait);
            viewHolder.name = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_name);
            viewHolder.staffId = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_staffId);
            viewHolder.BU = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_BU);
            viewHolder.startTime = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_startTime);
            viewHolder.endTime = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_endTime);
            viewHolder.reason = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_reason);

            viewHolder.waiting = (LinearLayout) convertView.findViewById(R.id.sign_fieldcard_item_waiting);
            viewHolder.refuse = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_waiting_refuse);
            viewHolder.agree = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_waiting_agree);

            viewHolder.finish = (LinearLayout) convertView.findViewById(R.id.sign_fieldcard_item_finish);
            viewHolder.status = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_finish_status);
            viewHolder.signtime = (TextView) convertView.findViewById(R.id.sign_fieldcard_item_finish_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.ViewHolder) convertView.getTag();
        }

        // An empty map skips binding and leaves earlier content in place. A non-empty row must
        // have reviewStatus and staffPicPath, because both are dereferenced.
        if (!map.isEmpty()) {
            // "0" marks a pending record. Every other status is shown as finished.
            if (map.get("reviewStatus").equals("0")) {   //待签核
                viewHolder.waiting.setVisibility(View.VISIBLE);
                viewHolder.finish.setVisibility(View.GONE);
                if (open) {//可多选
                    viewHolder.choose.setVisibility(View.VISIBLE);
                    // Attaching the listener before setChecked means the restore below triggers
                    // this position's listener, not the one a recycled view kept from another row.
                    viewHolder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------"+isChecked);
                            if (isChecked){
                                state.put(position,true);
                            }else {
                                state.remove(position);
                            }
                            // The box is checked only when the number of checked positions equals
                            // the number of rows, finished rows included. With 4 rows, 1 finished
                            // and 3 pending, checking all 3 gives 3 of 4 and leaves it off, while
                            // setAllChosed(true) gives 4 of 4.
                            boolean selectAll = state.size()==list.size()?true:false;
                            mSelectAllBtn.setChecked(selectAll);
                            if (mSelectAllBtn.isChecked()){
                                allChoiceText.setText(context.getString(R.string.sign_allchoice_cancel));
                            }else {
                                allChoiceText.setText(context.getString(R.string.sign_allchoice));
                            }
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------"+state.toString());
                        }
                    });
                    // Syncs the box with state for this position. If the value differs, the
                    // listener above runs and rewrites the same key.
                    viewHolder.choose.setChecked(state.containsKey(position));
                    // While multi-select is on, agree and refuse are greyed out and ignore taps.
                    viewHolder.refuse.setTextColor(context.getResources().getColor(R.color.colorView));
                    viewHolder.agree.setTextColor(context.getResources().getColor(R.color.colorView));
                    viewHolder.refuse.setClickable(false);
                    viewHolder.agree.setClickable(false);
                } else {
                    viewHolder.choose.setVisibility(View.GONE);
                    viewHolder.refuse.setTextColor(context.getResources().getColor(R.color.colorRefuse));
                    viewHolder.agree.setTextColor(context.getResources().getColor(R.color.colorAgree));
                    viewHolder.refuse.setClickable(true);
                    viewHolder.agree.setClickable(true);
                    // Each bind replaces the click listeners so they carry the current position.
                    // Both host listeners must be set before a pending row is tapped.
                    viewHolder.agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            aggreeListener.onClick(position);
                        }
                    });
                    viewHolder.refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refuseListener.onClick(position);
                        }
                    });
                }
            } else {//已签核
                viewHolder.waiting.setVisibility(View.GONE);
                viewHolder.finish.setVisibility(View.VISIBLE);
                // Hiding the checkbox does not drop this position from state.
                viewHolder.choose.setVisibility(View.GONE);
                viewHolder.signtime.setText(map.get("reviewTime"));
                // Statuses 1 to 5 choose the result label and color; for example, "3" shows
                // sign_back in #fb7f1b. Unlisted codes keep the status text from the previous
                // bind.
                switch (map.get("reviewStatus")) {
                    case "1":
                        viewHolder.status.setText(context.getString(R.string.sign_agree));
                        viewHolder.status.setTextColor(Color.parseColor("#528ce1"));
                        break;
                    case "2":
                        viewHolder.status.setText(context.getString(R.string.sign_refuse));
                        viewHolder.status.setTextColor(Color.parseColor("#d60c0c"));
                        break;
                    case "3":
                        viewHolder.status.setText(context.getString(R.string.sign_back));
                        viewHolder.status.setTextColor(Color.parseColor("#fb7f1b"));
                        break;
                    case "4":
                        viewHolder.status.setText(context.getString(R.string.submit));
                        viewHolder.status.setTextColor(context.getResources().getColor(R.color.colorText1));
                        break;
                    case "5":
                        viewHolder.status.setText(context.getString(R.string.sign_cancel));
                        viewHolder.status.setTextColor(Color.parseColor("#0eb2ac"));
                        break;

                }
            }
            // An empty path loads the default portrait directly. A non-empty one is parsed as a
            // Uri, with the default shown during loading and on failure.
            if(!map.get("staffPicPath").isEmpty()) {
                Picasso.with(context).load(Uri.parse(map.get("staffPicPath"))).placeholder(R.drawable.people_bu_detail_portrait).error(R.drawable.people_bu_detail_portrait).into(viewHolder.portrait);
            }else {
                Picasso.with(context).load(R.drawable.people_bu_detail_portrait).into(viewHolder.portrait);
            }
            viewHolder.name.setText(map.get("staffName"));
            // Wraps the id in parentheses, so 12345 becomes (12345).
            viewHolder.staffId.setText("(" + map.get("staffId") + ")");
            viewHolder.BU.setText(map.get("orgName"));
            viewHolder.startTime.setText(map.get("applicationStime"));
            viewHolder.endTime.setText(map.get("applicationEtime"));
            viewHolder.reason.setText(map.get("applicationContent"));
        }
        return convertView;
    }

    /**
     * Caches a row's child views on its tag, so lookups happen only at inflation.
     */
    static class ViewHolder {
        TextView name, staffId, BU,  startTime, endTime, reason, status, signtime;
        ImageViewForRoundByXfermode portrait;
        LinearLayout waiting, finish;
        CheckBox choose;
        TextView refuse, agree;

    }

    /**
     * Stores the mode only. Rows pick it up when they are next bound.
     */
    public void setAllChoiceOpen(boolean open){
        Log.d(TAG, "-----------setAllChoiceOpen()-----------");
        this.open = open;
    }

    /**
     * Adds or removes every index from 0 to size minus 1, whatever its status, then redraws. With
     * 2 rows, true gives {0=true, 1=true} and false removes both keys.
     */
    public void setAllChosed(boolean bool){
        Log.d(TAG, "-----------setAllChosed()-----------" + bool);
        for (int i=0;i<list.size();i++){
            if (bool){
                state.put(i,true);
            }else {
                state.remove(i);
            }
            Log.d(TAG, "-----------setAllChosed()-----------"+state.toString());
        }
        notifyDataSetChanged();

    }
    /**
     * Called with the row position when agree is tapped on a pending row outside multi-select
     * mode.
     */
    public interface OnAgreeListener {
        public void onClick(int position);
    }
    public void setOnAgreeListener(com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.OnAgreeListener aggreeListener) {
        this.aggreeListener = aggreeListener;
    }

    /**
     * Called with the row position when refuse is tapped on a pending row outside multi-select
     * mode.
     */
    public interface OnRefuseListener {
        public void onClick(int positon);
    }

    public void setOnRefuseListener(com.TalnoVex.FiiRichHumanLogistics.adapter.MySignFieldcardArrayAdapter.OnRefuseListener refuseListener) {
        this.refuseListener = refuseListener;
    }
}
