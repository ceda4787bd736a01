/*
 * Builds a popup that shows one line of text and closes only through its cancel image. The Builder
 * creates the dialog, inflates the layout and attaches it in its constructor. setInfo fills the
 * text view, and create wires the close click and window settings before returning that same
 * dialog.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import java.util.Objects;

public class DialogForAttendanceAbnormal extends Dialog {

    public DialogForAttendanceAbnormal(@NonNull Context context) {
        super(context);
    }

    private DialogForAttendanceAbnormal(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        private DialogForAttendanceAbnormal mDialog;
        private View mLayout;

        private ImageView mCancel;
        private TextView info;

        public Builder(Context context) {
            this.mContext = context;
            mDialog = new DialogForAttendanceAbnormal(mContext);

            // getSystemService can return null, so requireNonNull fails here rather than inside
            // inflate. With a null parent, the root's size comes from the addContentView call
            // below.
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_attendance_attendance_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mCancel = mLayout.findViewById(R.id.attendance_attendance_dialog_cancel);
            info = mLayout.findViewById(R.id.attendance_attendance_dialog_info);
        }

        public DialogForAttendanceAbnormal.Builder setInfo(String text) {
            info.setText(text);
            return this;
        }

        public DialogForAttendanceAbnormal create() {
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Back press and outside touches are both disabled, so tapping the cancel image is the
            // only way to close this dialog.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);

            mDialog.setContentView(mLayout);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog background.
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }
    }
}
