/*
 * Confirmation popup showing a title, a portrait, a name and a staff id, with cancel and submit
 * buttons. Each button closes the dialog and then hands the click to a listener the caller
 * supplied. Callers chain the setters, store the two listeners with setCancelButton and
 * setSubmitButton, and call create last to bind the buttons. The buttons read the listener fields
 * only when clicked, so both listeners must be set before the user can press either button.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class DialogForScanner extends Dialog {

    private DialogForScanner(@NonNull Context context) {
        super(context);
    }

    private DialogForScanner(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        private DialogForScanner mDialog;
        private View mLayout;

        private TextView mTitle;
        private ImageView mIcon;
        private TextView mName;
        private TextView mStaffId;
        private Button mCancel;
        private Button mSubmit;

        /**
         * create does not copy these fields; the click handlers read them at click time, so a
         * listener set after create still takes effect.
         */
        private View.OnClickListener mButtonCancelClickListener;
        private View.OnClickListener mButtonSubmitClickListener;

        public Builder(Context context) {
            this.mContext = context;

            mDialog = new DialogForScanner(mContext);
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.activity_camera_scanner_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mTitle = mLayout.findViewById(R.id.scanner_dialog_message);
            mIcon = mLayout.findViewById(R.id.scanner_dialog_image);
            mName = mLayout.findViewById(R.id.scanner_dialog_name);
            mStaffId = mLayout.findViewById(R.id.scanner_dialog_staffId);
            mCancel = mLayout.findViewById(R.id.scanner_dialog_cancel);
            mSubmit = mLayout.findViewById(R.id.scanner_dialog_submit);
        }

        public Builder setTitle(String message_string) {
            mTitle.setText(message_string);
            return this;
        }

        /**
         * Shows the bundled camera icon instead of loading a remote image.
         */
        public Builder setIcon() {
            mIcon.setImageResource(R.drawable.camera_dialog_icon);
            return this;
        }

        /**
         * An empty URL returns without touching the image view. Otherwise Picasso fetches the URL,
         * and fit() defers the load until the image view has been measured, then scales the image
         * to its bounds. The list portrait is shown as placeholder and on error. A null URL throws
         * NullPointerException.
         */
        public Builder setIcon(String iconUrl) {
            if (iconUrl.matches("")) {
                return this;
            } else if (!iconUrl.isEmpty()) {
                Picasso.with(mContext).load(iconUrl).fit()
                        .placeholder(R.drawable.people_bu_list_portrait)
                        .error(R.drawable.people_bu_list_portrait)
                        .into(mIcon);
            } else {
                Picasso.with(mContext).load(R.drawable.people_bu_list_portrait).into(mIcon);
            }
            return this;
        }

        public Builder setName(String name_string) {
            mName.setText(name_string);
            return this;
        }

        public Builder setStaffId(String staffId_string) {
            mStaffId.setText(staffId_string);
            return this;
        }

        public Builder setCancelButton(View.OnClickListener myListener) {
            mButtonCancelClickListener = myListener;
            return this;
        }

        public Builder setSubmitButton(View.OnClickListener myListener) {
            mButtonSubmitClickListener = myListener;
            return this;
        }

        public DialogForScanner create() {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the caller's listener runs with the button
                    // view. If setCancelButton was never called, this click throws
                    // NullPointerException after the dialog has already closed.
                    mDialog.dismiss();
                    mButtonCancelClickListener.onClick(v);
                }
            });

            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Same order as cancel: dismiss first, then the submit listener, which must
                    // have been set through setSubmitButton.
                    mButtonSubmitClickListener.onClick(v);
                }
            });

            // Back press closes the dialog without calling either listener; a touch outside does
            // nothing.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(mLayout);
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }

    }
}
