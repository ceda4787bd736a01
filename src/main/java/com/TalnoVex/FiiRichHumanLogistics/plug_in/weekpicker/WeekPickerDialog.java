package com.TalnoVex.FiiRichHumanLogistics.plug_in.weekpicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lets the user pick a week: the week of the given day and the weeks before it, newest first.
 * Tapping one hands it to the listener and closes the dialog.
 */
public class WeekPickerDialog extends Dialog {

    private static final String TAG = "[FMP]" + WeekPickerDialog.class.getSimpleName();
    /** How many weeks back the list reaches (about a year). */
    private static final int WEEKS = 53;

    public interface OnWeekSelectListener {
        void onWeekSelect(Week week);
    }

    private final List<Week> weeks = new ArrayList<>();
    private final OnWeekSelectListener listener;

    public WeekPickerDialog(Context context, Calendar day, OnWeekSelectListener listener) {
        super(context);
        this.listener = listener;
        Calendar calendar = (Calendar) day.clone();
        for (int i = 0; i < WEEKS; i++) {
            weeks.add(new Week(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.week_picker_title);
        setContentView(R.layout.dialog_week_picker);
        List<String> labels = new ArrayList<>();
        for (Week week : weeks) {
            labels.add(getContext().getString(R.string.week_picker_item, week.getBeginYear(), week.getWeekNum(),
                    week.getSelectWeekBeginAndEnd()));
        }
        ListView list = findViewById(R.id.week_picker_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "选择周：" + weeks.get(position).getSelectWeekBeginAndEnd());
                dismiss();
                if (listener != null) {
                    listener.onWeekSelect(weeks.get(position));
                }
            }
        });
    }
}
