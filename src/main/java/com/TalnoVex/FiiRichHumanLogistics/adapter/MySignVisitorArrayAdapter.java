/*
 * Lists visitor applications that wait for a signature or have been reviewed, switching each row
 * on its "reviewStatus". A pending row ("0") shows agree and refuse buttons that report the row
 * position to the registered listeners. In selection mode it instead shows a checkbox, whose ticks
 * are kept in the public state map and kept in step with a select-all checkbox and its label.
 * Finished rows show a status label, a colour and the review time. setAllChoiceOpen switches the
 * mode and setAllChosed fills or clears the selection. The listeners and the select-all controls
 * must be supplied before rows are tapped or ticked.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.graphics.Color;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySignVisitorArrayAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MySignVisitorArrayAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> list;
    /**
     * Holds the positions of ticked rows; a key is present only while its row is ticked and its
     * value is always true. It is public so callers can read the selection.
     */
    public Map<Integer, Boolean> state = new LinkedHashMap<>();
    /**
     * True while the list is in selection mode: pending rows show checkboxes and their agree and
     * refuse buttons are disabled.
     */
    private boolean open = false;
    private OnAgreeListener aggreeListener;
    private OnRefuseListener refuseListener;

    private CheckBox mSelectAllBtn;
    private TextView allChoiceText;

    public MySignVisitorArrayAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Only this constructor supplies the select-all checkbox and its label; the checkbox listener
     * in getView uses both, so the two-argument constructor is not enough when selection mode is
     * used.
     */
    public MySignVisitorArrayAdapter(Context context, List<Map<String, String>> list, CheckBox selectAllBtn, TextView allchoice) {
        this.context = context;
        this.list = list;
        this.mSelectAllBtn = selectAllBtn;
        this.allChoiceText = allchoice;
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
        final Map<String, String> map = (Map<String, String>) getItem(position);

        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_visitor_signature_item,null);
            holder = new ViewHolder();
            holder.choose = convertView.findViewById(R.id.sign_fieldcard_item_choose);
            holder.name = convertView.findViewById(R.id.fieldcard_sign_name);
            holder.startTime = convertView.findViewById(R.id.sign_fieldcard_item_startTime);
            holder.endTime = convertView.findViewById(R.id.sign_fieldcard_item_endTime);
            holder.reason = convertView.findViewById(R.id.tv_visitor_sign_reason);
            holder.waiting = convertView.findViewById(R.id.sign_fieldcard_item_waiting);
            holder.refuse = convertView.findViewById(R.id.sign_fieldcard_item_waiting_refuse);
            holder.agree = convertView.findViewById(R.id.sign_fieldcard_item_waiting_agree);
            holder.finish = convertView.findViewById(R.id.sign_fieldcard_item_finish);
            holder.status = convertView.findViewById(R.id.sign_fieldcard_item_finish_status);
            holder.signtime = convertView.findViewById(R.id.sign_fieldcard_item_finish_time);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty map leaves the reused row's views unchanged; a non-empty map must contain
        // "reviewStatus".
        if(!map.isEmpty()){
            if (map.get("reviewStatus").equals("0")) {
                holder.waiting.setVisibility(View.VISIBLE);
                holder.finish.setVisibility(View.GONE);
                if (open) {
                    holder.choose.setVisibility(View.VISIBLE);
                    // The listener for this position is attached before setChecked below, so the
                    // callback that setChecked may fire writes this row's own state back. A
                    // listener left from the row's previous position would otherwise change
                    // another entry.
                    holder.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + isChecked);
                            if (isChecked) {
                                state.put(position, true);
                            } else {
                                state.remove(position);
                            }

                            // Select-all is ticked only when every row in the list is in state.
                            // For example, with 3 rows, 3 keys tick it and 2 keys untick it.
                            mSelectAllBtn.setChecked((state.size() == list.size()));

                            if (mSelectAllBtn.isChecked()){
                                allChoiceText.setText(context.getString(R.string.sign_allchoice_cancel));
                            } else {
                                allChoiceText.setText(context.getString(R.string.sign_allchoice));
                            }
                            Log.d(TAG, "-----------setOnCheckedChangeListener()-----------" + state.toString());
                        }
                    });
                    // Restores the tick from state, since a reused checkbox may still show the
                    // tick of another position.
                    holder.choose.setChecked(state.containsKey(position));
                    holder.refuse.setTextColor(context.getResources().getColor(R.color.colorView));
                    holder.agree.setTextColor(context.getResources().getColor(R.color.colorView));
                    // In selection mode the buttons are greyed and made unclickable, so a tap does
                    // not reach the listeners set while the mode was off.
                    holder.refuse.setClickable(false);
                    holder.agree.setClickable(false);
                } else {
                    holder.choose.setVisibility(View.GONE); // 设置隐藏
                    holder.refuse.setTextColor(context.getResources().getColor(R.color.colorRefuse));
                    holder.agree.setTextColor(context.getResources().getColor(R.color.colorAgree));
                    holder.refuse.setClickable(true);
                    holder.agree.setClickable(true);
                    // Listeners are set on every bind so that a reused row reports its current
                    // position, not the one it was first built for.
                    holder.agree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Calls the listener registered with setOnAgreeListener, which must be
                            // set before a tap.
                            aggreeListener.onClick(position);
                        }
                    });
                    holder.refuse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            refuseListener.onClick(position);
                        }
                    });
                }
            }else{
                holder.waiting.setVisibility(View.GONE);
                holder.finish.setVisibility(View.VISIBLE);
                // Finished rows hide the checkbox even in selection mode, so they cannot be ticked
                // from the row; setAllChosed still adds their positions.
                holder.choose.setVisibility(View.GONE);
                holder.signtime.setText(map.get("reviewTime"));
                // Each finished status from "1" to "5" gets its own text and a fixed colour. Any
                // other value leaves the label as the reused row last had it.
                switch (map.get("reviewStatus")){
                    case "1":
                        holder.status.setText(context.getString(R.string.sign_agree));
                        holder.status.setTextColor(Color.parseColor("#528ce1"));
                        break;
                    case "2":
                        holder.status.setText(context.getString(R.string.sign_refuse));
                        holder.status.setTextColor(Color.parseColor("#d60c0c"));
                        break;
                    case "3":
                        holder.status.setText(context.getString(R.string.sign_back));
                        holder.status.setTextColor(Color.parseColor("#fb7f1b"));
                        break;
                    case "4":
                        holder.status.setText(context.getString(R.string.submit));
                        holder.status.setTextColor(context.getResources().getColor(R.color.colorText1));
                        break;
                    case "5":
                        holder.status.setText(context.getString(R.string.sign_cancel));
                        holder.status.setTextColor(Color.parseColor("#0eb2ac"));
                        break;
                }
            }
            // Name, times and reason are filled for every non-empty row, pending or finished.
            holder.name.setText(map.get("staffName"));
            holder.startTime.setText(map.get("applicationStime"));
            holder.endTime.setText(map.get("applicationEtime"));
            holder.reason.setText(map.get("applicationContent"));
        }
        return convertView;
    }

    /**
     * Only stores the flag; rows change on their next getView, so the caller has to refresh the
     * list, for example with notifyDataSetChanged.
     */
    public void setAllChoiceOpen(boolean open){
        Log.d(TAG, "-----------setAllChoiceOpen()-----------");
        this.open = open;
    }

    /**
     * Adds or removes every index from 0 to size minus 1, then redraws. For example, 4 rows with
     * true give keys 0 to 3. The select-all checkbox and label are not touched here.
     */
    public void setAllChosed(boolean isChoice){
        Log.d(TAG, "-----------setAllChosed()-----------"+isChoice);
        for(int i = 0; i < list.size(); i++){
            if (isChoice) {
                state.put(i, true);
            } else {
                state.remove(i);
            }
            Log.d(TAG, "-----------setAllChosed()-----------"+state.toString());
        }
        notifyDataSetChanged();
    }

    static class ViewHolder{
        CheckBox choose;
        TextView name;
        TextView startTime;
        TextView endTime;
        TextView reason;
        LinearLayout waiting;
        LinearLayout finish;
        TextView refuse;
        TextView agree;
        TextView status;
        TextView signtime;
    }

    /**
     * Receives the position of the row whose agree button was tapped.
     */
    public interface OnAgreeListener{
        void onClick(int position);
    }
    public void setOnAgreeListener(OnAgreeListener listener){
        this.aggreeListener = listener;
    }

    /**
     * Receives the position of the row whose refuse button was tapped.
     */
    public interface OnRefuseListener{
        void onClick(int position);
    }
    public void setOnRefuseListener(OnRefuseListener listener){
        this.refuseListener = listener;
    }
}
