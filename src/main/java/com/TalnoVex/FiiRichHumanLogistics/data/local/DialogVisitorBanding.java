/*
 * Notice popup with a title and a single submit text that closes it. The Builder inflates the
 * layout and attaches it to a new dialog in its constructor. setTitles fills the heading, and
 * create binds the dismiss click and window settings before returning the dialog.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.Objects;

public class DialogVisitorBanding extends Dialog {

    private DialogVisitorBanding(@NonNull Context context) {
        super(context);
    }

    private DialogVisitorBanding(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        private DialogVisitorBanding mDialog;
        private View mLayout;
        private TextView mSubmit;
        private TextView title;

        public Builder(Context context) {
            this.mContext = context;
            mDialog = new DialogVisitorBanding(mContext);
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_visitor_banding, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // These ids must exist in the inflated layout; otherwise findViewById returns null and
            // create or setTitles throws.
            mSubmit = mLayout.findViewById(R.id.dog_visitor_banding_su);
            title = mLayout.findViewById(R.id.dog_visitor_banding_title);

        }

        public DialogVisitorBanding create() {
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Back press closes the dialog, but touching outside does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(mLayout);
            // The transparent background removes the default window backdrop, so only the layout's
            // own drawing shows.
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }

        /**
         * Concatenating with an empty string turns a null argument into the text "null" rather
         * than passing null to setText.
         */
        public Builder setTitles(String titles) {
            title.setText(titles+"");
            return this;
        }

    }
}
