package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionnaireItem;

import java.util.ArrayList;

/**
 * The answers of one reply, a row a question: the question and the answer given. An answer whose
 * status is "1" (one the notice asks to look at, such as a fever) is shown in red.
 */
public class MyQuestionDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<QuestionnaireItem> mList;

    public MyQuestionDetailAdapter(Context context, ArrayList<QuestionnaireItem> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public QuestionnaireItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_question_listitem, parent, false);
        }
        bind(mContext, convertView, getItem(position));
        return convertView;
    }

    /** Fills a fragment_special_notice_question_listitem row (also used by the reply lists). */
    static void bind(Context context, View row, QuestionnaireItem item) {
        TextView name = (TextView) row.findViewById(R.id.special_notice_question_listitem_name);
        TextView value = (TextView) row.findViewById(R.id.special_notice_question_listitem_val);
        name.setText(item.getQuestionName());
        value.setText(item.getQuestionVal());
        value.setTextColor(context.getResources().getColor(
                "1".equals(item.getStatus()) ? R.color.temp_red : R.color.colorText1));
    }
}
