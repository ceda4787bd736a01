package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Closes the soft keyboard before a picker or popup opens over the form.
 */
public class HidekeyBordUtil {
    private static final String TAG = "[FMP]" + HidekeyBordUtil.class.getSimpleName();

    /**
     * view may be any view of the window the keyboard is typing into; it need not have focus.
     */
    public static void hideKeyBoard(Context context, View view) {
        Log.d(TAG, "-----------hideKeyBoard()-----------");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
