/*
 * Shows a list of sign-off entries, each a map of strings, one row per entry. getView inflates a
 * row once and keeps its views in a ViewHolder stored as the row's tag, so reused rows skip the
 * lookups. It then fills the row from the entry's "signatureStatus": "0" gives a waiting row with
 * no time or comment. "1" to "4" give a row with its sign time, an optional comment and a status
 * label with its own text and background. The last row hides its "down" view.
 */
package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.List;
import java.util.Map;

public class MySignFieldcardManagerStatusAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyPeopleDetailArrayAdapter.class.getSimpleName();
    private Context context;
    private List<Map<String, String>> list;

    public MySignFieldcardManagerStatusAdapter(Context context, List<Map<String, String>> list) {
        this.context = context;
        this.list = list;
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
        // Every row reports id 0, so callers must pick a row by its position, not its id.
        return 0;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Log.d(TAG, "-----------getView()-----------");
        // The cast is unchecked; the list is expected to hold only string-to-string maps, as the
        // constructor's type says.
        Map<String, String> map = (Map<String, String>) getItem(position);

        ViewHolder holder = null;
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // views are cached; otherwise the holder saved by setTag is read back.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_attendance_application_itemfieldcard_fieldcard_managerlistitem,null);
            holder = new ViewHolder();
            holder.down = convertView.findViewById(R.id.sign_manager_item_down);
            holder.status = convertView.findViewById(R.id.sign_manager_item_signstatus);
            holder.time = convertView.findViewById(R.id.sign_manager_item_time);
            holder.name = convertView.findViewById(R.id.sign_manager_item_name);
            holder.comment = convertView.findViewById(R.id.sign_manager_item_comment);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if(map != null){
            // Only the final row hides the down view. For example, with three entries, positions 0
            // and 1 show it and position 2 hides it.
            if (position == list.size()-1){
                holder.down.setVisibility(View.GONE);
            } else {
                holder.down.setVisibility(View.VISIBLE);
            }
            // The status string is parsed as an integer, so a missing or non-numeric
            // "signatureStatus" throws NumberFormatException here; 0 marks an entry that has not
            // been signed yet.
            if (Integer.valueOf(map.get("signatureStatus")) == 0){
                // Time and comment are hidden explicitly because a reused row may have shown them
                // for a signed entry.
                holder.time.setVisibility(View.GONE);
                holder.comment.setVisibility(View.GONE);
                holder.status.setText(context.getString(R.string.application_list_fieldcard_managerunsign));
                holder.status.setBackgroundResource(R.drawable.sign_manager_status_notsign);
                // The waiting text from resources is appended straight after the staff name, with
                // no separator added.
                holder.name.setText(map.get("staffName") + context.getString(R.string.application_list_fieldcard_managerwait));
            } else {
                holder.time.setVisibility(View.VISIBLE);
                holder.time.setText(map.get("signatureTime"));

                // Signed entries must carry a "comment" key, since isEmpty is called on its value;
                // an empty comment hides the comment view.
                if (map.get("comment").isEmpty()){
                    holder.comment.setVisibility(View.GONE);
                } else {
                    holder.comment.setVisibility(View.VISIBLE);
                    holder.comment.setText(map.get("comment"));
                }

                holder.name.setText(map.get("staffName"));
                // The status string is matched as text; a value outside "1" to "4" sets no label,
                // so the reused row keeps whatever label and background it last had.
                switch (map.get("signatureStatus")) {
                    case "1":
                        holder.status.setText(context.getString(R.string.application_list_fieldcard_managersigned));
                        holder.status.setBackgroundResource(R.drawable.sign_manager_status_agree);
                        break;
                    case "2":
                        holder.status.setText(context.getString(R.string.application_list_fieldcard_managerrefuse));
                        holder.status.setBackgroundResource(R.drawable.sign_manager_status_refuse);
                        break;
                    case "3":
                        holder.status.setText(context.getString(R.string.application_list_fieldcard_managercancel));
                        holder.status.setBackgroundResource(R.drawable.sign_manager_status_cancel);
                        break;
                    case "4":
                        holder.status.setText(context.getString(R.string.application_list_fieldcard_proccess));
                        holder.status.setBackgroundResource(R.drawable.sign_manager_status_proccess);
                        break;
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the five views of one row so that getView finds them without calling findViewById
     * again.
     */
    static class ViewHolder{
        View down;
        TextView status;
        TextView time;
        TextView name;
        TextView comment;
    }
}
