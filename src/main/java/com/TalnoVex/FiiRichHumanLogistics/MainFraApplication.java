/*
 * Serves as a base fragment that holds a lazily created LoadingDialog and shows or hides it
 * through setLoadingIndicator. onCreateView only defers to Fragment's default behaviour.
 */
package com.TalnoVex.FiiRichHumanLogistics;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalnoVex.FiiRichHumanLogistics.data.local.LoadingDialog;

public class MainFraApplication extends Fragment {

    private static final String TAG = "[FMP]" + MainFraApplication.class.getSimpleName();

    private LoadingDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setLoadingIndicator(boolean active) {

        Log.d(TAG, "-----------setLoadingIndicator()-----------");
        Log.d(TAG, "setLoadingIndicator(): " + active);

        if (mDialog == null) {
            // getContext() returns null while the fragment is not attached, so the first call must
            // come after attachment.
            mDialog = new LoadingDialog(getContext());
        }

        // Showing or dismissing happens only when the current state differs, so repeated calls are
        // harmless.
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

}
