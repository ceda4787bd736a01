/*
 * Dialog with a multi-line comment field and cancel and confirm buttons, built only through its
 * nested Builder because both constructors are private. The Builder inflates the layout and finds
 * the views when it is constructed. Callers register optional click handlers and then call create,
 * which wires the buttons and sets the window options. getComment reads the typed text at any
 * time, including from inside the handlers.
 */
package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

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

public class TempAddressDialog extends Dialog {

    /**
     * Theme 0 makes Dialog use its default theme.
     */
    private TempAddressDialog(@NonNull Context context) {
        this(context, 0);
    }

    private TempAddressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context mContext;
        private TempAddressDialog mDialog;
        private View mLayout;
        private TextView mCancel, mSubmit;
        private EditText mComment;

        private View.OnClickListener mCancelClickListener;
        private View.OnClickListener mSubmitClickListener;

        public Builder(Context context) {
            mContext = context;
            mDialog = new TempAddressDialog(mContext);
            // Inflated without a parent, so layout params come from the addContentView call below.
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_temp_address_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mComment = mLayout.findViewById(R.id.comment);
            // Plain text that can wrap onto several lines.
            mComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            mCancel = mLayout.findViewById(R.id.cancel);
            mSubmit = mLayout.findViewById(R.id.confirm);
        }

        public String getComment() {
            return mComment.getText().toString();
        }

        public Builder setCancelButton(View.OnClickListener cancelClickListener) {
            mCancelClickListener = cancelClickListener;
            return this;
        }

        public Builder setSubmitButton(View.OnClickListener submitClickListener) {
            mSubmitClickListener = submitClickListener;
            return this;
        }

        /**
         * Can be called after the setters in either order, because each click listener reads the
         * stored handler when the button is pressed. For both buttons the dialog is dismissed
         * before the caller's handler runs.
         */
        public TempAddressDialog create() {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    if (mCancelClickListener != null) mCancelClickListener.onClick(view);
                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    if (mSubmitClickListener != null) mSubmitClickListener.onClick(view);
                }
            });

            // The back key can close the dialog, but a touch outside it cannot; neither path runs
            // the cancel handler.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setContentView(mLayout);
            // A transparent window background lets the shape drawn in the layout show without the
            // default dialog frame.
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }
    }
}
