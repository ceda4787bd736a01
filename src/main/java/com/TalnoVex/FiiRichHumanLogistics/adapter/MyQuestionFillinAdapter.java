package com.TalnoVex.FiiRichHumanLogistics.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionListItem;
import com.TalnoVex.FiiRichHumanLogistics.data.item.QuestionRespItem;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The questions of the fill-in screen, a row a question. questionType "1" and "2" (a choice: one
 * or several, as isMultiFlag says) open the choose screen through OnChooseListener; "3" is typed
 * in; "4" (a place) is located through OnPositionListener on the row's map. The answers are kept
 * in questionRespItemArrayList by row position: typed text here, the others by the screen.
 * Each row is made once and kept, so a typed text or a chosen label stays when the list lays out
 * again.
 */
public class MyQuestionFillinAdapter extends BaseAdapter {
    private static final String TAG = "[FMP]" + MyQuestionFillinAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<QuestionListItem> mList;
    private SparseArray<View> rows = new SparseArray<>();
    private OnChooseListener chooseListener;
    private OnPositionListener positionListener;

    /** The answer of each answered row, by row position. */
    public Map<Integer, QuestionRespItem> questionRespItemArrayList = new HashMap<>();

    public MyQuestionFillinAdapter(Context context, ArrayList<QuestionListItem> list) {
        Log.d(TAG, "-----------init()-----------");
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public QuestionListItem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = rows.get(position);
        if (row != null) {
            return row;
        }
        final QuestionListItem item = getItem(position);
        row = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_notice_fillin_listitem, parent, false);
        ((TextView) row.findViewById(R.id.special_notice_fillin_listitem_name)).setText(item.questionName);
        final TextView choose = (TextView) row.findViewById(R.id.special_notice_fillin_listitem_choose);
        EditText edit = (EditText) row.findViewById(R.id.special_notice_fillin_listitem_edit);
        final MapView mapView = (MapView) row.findViewById(R.id.special_notice_fillin_listitem_mapView);
        final TextView positionText = (TextView) row.findViewById(R.id.special_notice_fillin_listitem_position);
        choose.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        mapView.setVisibility(View.GONE);
        positionText.setVisibility(View.GONE);
        switch (item.questionType) {
            case "1":
            case "2":
                choose.setVisibility(View.VISIBLE);
                choose.setHint(item.placeholder);
                choose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseListener != null) {
                            chooseListener.OnClick(position, item.selection, item.isMultiFlag, choose,
                                    item.questionId, item.questionType);
                        }
                    }
                });
                break;
            case "3":
                edit.setVisibility(View.VISIBLE);
                edit.setHint(item.placeholder);
                edit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // A row cleared again counts as unanswered.
                        if (s.toString().trim().isEmpty()) {
                            questionRespItemArrayList.remove(position);
                        } else {
                            QuestionRespItem answer = new QuestionRespItem();
                            answer.setQuestionId(item.questionId);
                            answer.setQuestionType(item.questionType);
                            answer.setQuestionVal(s.toString().trim());
                            questionRespItemArrayList.put(position, answer);
                        }
                    }
                });
                break;
            case "4":
                mapView.setVisibility(View.VISIBLE);
                positionText.setVisibility(View.VISIBLE);
                positionText.setHint(item.placeholder);
                positionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positionListener != null) {
                            positionListener.OnClick(position, mapView, positionText, item.questionId, item.questionType);
                        }
                    }
                });
                break;
            default:
                break;
        }
        rows.put(position, row);
        return row;
    }

    public interface OnChooseListener {
        void OnClick(int position, ArrayList<Map<String, String>> selection, String isMultiFlag, TextView textView,
                     String questionId, String questionType);
    }

    public void setOnChooseListener(OnChooseListener l) {
        chooseListener = l;
    }

    public interface OnPositionListener {
        void OnClick(int position, MapView mapview, TextView text, String questionId, String questionType);
    }

    public void setOnPositionListener(OnPositionListener l) {
        positionListener = l;
    }
}
