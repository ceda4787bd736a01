/*
 * Shows a portrait image in a popup whose single button dismisses it. The Builder creates the
 * dialog and inflates its layout up front. setImage loads a picture from a URL through Picasso,
 * and create attaches the dismiss handler and window settings before returning the dialog the
 * Builder built.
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

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class DialogForPeopleDetail extends Dialog {
    private DialogForPeopleDetail(@NonNull Context context) {
        super(context);
    }

    private DialogForPeopleDetail(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context mContext;
        private DialogForPeopleDetail mDialog;
        private View mLayout;

        private ImageView mImage;
        private Button mSubmit;

        public Builder(Context context) {
            this.mContext = context;

            mDialog = new DialogForPeopleDetail(mContext);
            mLayout = Objects.requireNonNull((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.fragment_people_detail_detail_dialog, null, false);
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mImage = mLayout.findViewById(R.id.detail_detail_dialog_image);
            mSubmit = mLayout.findViewById(R.id.detail_detail_dialog_submit);
        }

        /**
         * An empty URL returns at once and leaves the image view as the layout defined it. A
         * non-empty URL is fetched asynchronously, showing the default portrait while loading and
         * if the request fails. A null argument throws NullPointerException on the matches call.
         */
        public Builder setImage(String iconUrl) {
            if (iconUrl.matches("")) {
                return this;
            } else if (!iconUrl.isEmpty()) {
                Picasso.with(mContext).load(iconUrl)
                        .placeholder(R.drawable.mine_portrait)
                        .error(R.drawable.mine_portrait)
                        .into(mImage);
            } else {
                Picasso.with(mContext).load(R.drawable.mine_portrait).into(mImage);
            }
            return this;
        }

        public DialogForPeopleDetail create() {
            mSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            // Back press closes the dialog, but a touch outside it does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);

            // setContentView puts the inflated view back as the dialog's sole content, after the
            // constructor's addContentView.
            mDialog.setContentView(mLayout);
            Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            return mDialog;
        }

    }
}
