package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small dialog that only shows a spinning progress indicator while a request runs. It has no
 * title and a see-through background, so just the spinner appears over the dimmed screen.
 */
public class LoadingDialog extends Dialog {
    private static final String TAG = "[FMP]" + LoadingDialog.class.getSimpleName();

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "-----------onCreate()-----------");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap outside does not close it; whether Back does is left to setCancelable.
        setCanceledOnTouchOutside(false);
    }
}
