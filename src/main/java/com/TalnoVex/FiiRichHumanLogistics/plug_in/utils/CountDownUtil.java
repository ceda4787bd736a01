package com.TalnoVex.FiiRichHumanLogistics.plug_in.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

/**
 * The wait after a captcha is sent: the button is disabled and counts the seconds down
 * ("59秒后重新获取"), then shows its own text again and can be pressed once more.
 */
public class CountDownUtil {

    private static final String TAG = "[FMP]" + CountDownUtil.class.getSimpleName();

    private final Context mContext;
    private final TextView mButton;
    private long mCountDownMillis = 60 * 1000;

    public CountDownUtil(Context context, TextView button) {
        mContext = context;
        mButton = button;
    }

    public CountDownUtil setCountDownMillis(long millis) {
        mCountDownMillis = millis;
        return this;
    }

    public void start() {
        Log.d(TAG, "-----------start()----------- " + mCountDownMillis);
        final CharSequence text = mButton.getText();
        mButton.setEnabled(false);
        new CountDownTimer(mCountDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mButton.setText(mContext.getString(R.string.countdown_wait,
                        (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                mButton.setText(text);
                mButton.setEnabled(true);
            }
        }.start();
    }
}
