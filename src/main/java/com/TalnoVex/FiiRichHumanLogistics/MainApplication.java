/*
 * Serves as a base activity that initializes the Fresco image library on creation and plays a
 * slide-out animation when going back. It also owns one lazily created LoadingDialog, which
 * setLoadingIndicator shows or hides and onDestroy dismisses.
 */
package com.TalnoVex.FiiRichHumanLogistics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.data.local.LoadingDialog;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MainApplication extends AppCompatActivity {

    private static final String TAG = "[FMP]" + MainApplication.class.getSimpleName();

    private LoadingDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco is initialized here on every creation of this activity.
        Fresco.initialize(this);
    }

    @Override
    public void onBackPressed() {
        //退出的时候。。。旧的划出新的进入，旧的等于覆盖
        overridePendingTransition(R.anim.hold, R.anim.push_out_to_right);
        super.onBackPressed();
    }

    public void setLoadingIndicator(boolean active) {

        Log.d(TAG, "-----------setLoadingIndicator()-----------");
        Log.d(TAG, "setLoadingIndicator(): " + active);

        // The dialog is created on first use with this activity as its context, then reused by
        // every later call.
        if (mDialog == null) {
            mDialog = new LoadingDialog(this);
        }

        // The isShowing checks make repeated true or repeated false calls no-ops.
        if (active) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // mDialog is still null if setLoadingIndicator was never called, hence the check before
        // dismissing.
        super.onDestroy();
        //防止activity退出时候吐菜单页面有窗口泄露

        if (null != mDialog)
            mDialog.dismiss();

    }
}
