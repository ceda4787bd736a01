/*
 * Popup with a title and a multi-line comment field, plus cancel and submit text buttons. Each
 * button dismisses the dialog and then calls the listener stored by setCancelButton or
 * setSubmitButton. The caller holds on to the Builder so that getComment can read the entered text
 * inside those listeners. setTitle and setHint both write the comment's placeholder, so the later
 * call decides it.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.Objects;

public class DialogForStatisticsRemind extends Dialog {

    private DialogForStatisticsRemind(@NonNull Context context) {
        super(context);
    }

    private DialogForStatisticsRemind(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        private DialogForStatisticsRemind mDialog;
        private View mLayout;

        private TextView mTitle;
        private EditText mComment;
        private TextView mCancel;
        private TextView mSubmit;

        private View.OnClickListener mCancelClickListener;
        private View.OnClickListener mSubmitClickListener;

        public Builder(Context context) {
            this.mContext = context;

            mDialog = new DialogForStatisticsRemind(mContext);
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.fragment_statistics_active_remind_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mTitle = mLayout.findViewById(R.id.statistics_active_remind_dialog_title);
            mComment = mLayout.findViewById(R.id.statistics_active_remind_dialog_comment);
            // The multi-line flag lets the comment wrap across lines instead of staying on a
            // single line.
            mComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mCancel = mLayout.findViewById(R.id.statistics_active_remind_dialog_cancel);
            mSubmit = mLayout.findViewById(R.id.statistics_active_remind_dialog_submit);
        }

        /**
         * Returns the field's current contents, or an empty string when nothing was typed. The
         * view survives dismiss, so this still works inside a listener.
         */
        public String getComment() {
            return mComment.getText().toString();
        }

        /**
         * Sets the heading and also the comment placeholder to the same text.
         */
        public void setTitle(String message_string) {
            mTitle.setText(message_string);
            mComment.setHint(message_string);
        }

        /**
         * Changes only the placeholder. Calling setTitle afterwards overwrites this hint with the
         * title text, so call setHint second when the two should differ.
         */
        public void setHint(String message_string) {
            mComment.setHint(message_string);
        }

        public Builder setCancelButton(View.OnClickListener myListener) {
            mCancelClickListener = myListener;
            return this;
        }

        public Builder setSubmitButton(View.OnClickListener myListener) {
            mSubmitClickListener = myListener;
            return this;
        }

        public DialogForStatisticsRemind create() {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Dismissal happens first; with no listener set through setCancelButton, this
                    // line throws NullPointerException.
                    mCancelClickListener.onClick(v);
                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Runs the caller's submit listener after closing; it needs setSubmitButton to
                    // have been called.
                    mSubmitClickListener.onClick(v);
                }
            });

            // Back press closes the dialog without calling either listener; outside touches do not
            // close it.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(mLayout);
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }
    }
}
