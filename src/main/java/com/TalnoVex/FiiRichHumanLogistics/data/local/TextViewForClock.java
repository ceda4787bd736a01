/*
 * Shows the current time as 24-hour HH:MM:SS text and refreshes it once a second until a caller
 * freezes it. The constructor sets the text at once, then starts a self-rescheduling chain on the
 * inner Handler, where each delayed message redraws the time and posts the next one a second
 * later. The stopped flag is shared by that chain, the attach callbacks and getStoppedTime, and
 * once it is set nothing restarts the ticking.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.format.Time;
import android.util.AttributeSet;

public class TextViewForClock extends AppCompatTextView {

    /**
     * The Handler is created with the view, so it delivers messages on the thread that built the
     * view, even though the first post comes from a worker thread.
     */
    private TimeHandler mHandler = new TimeHandler();
    private TextViewForClock textView = this;
    private String time;

    public TextViewForClock(Context context) {
        this(context, null);
    }

    public TextViewForClock(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        try {

            updateClock();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.startScheduleUpdate();
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void updateClock() {

        Time mTime = new Time();
        mTime.setToNow();

        time = mTime.format("%H:%M:%S");

        textView.setText(time);
    }

    /**
     * Setting stopped before clearing the queue keeps both the text and the returned value at the
     * last tick.
     */
    public String getStoppedTime(){

        mHandler.stopScheduleUpdate();

        return time;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mHandler.stopped) {
            // Removing any pending message first keeps a reattach from running two chains at once.
            mHandler.removeMessages(0);
            mHandler.post();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private class TimeHandler extends Handler {

        private boolean stopped;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!stopped) {
                updateClock();
                post();
            }
        }

        private void post() {
            sendMessageDelayed(obtainMessage(0), 1000);
        }

        private void startScheduleUpdate() {
            stopped = false;
            post();
        }

        private void stopScheduleUpdate() {
            stopped = true;
            removeMessages(0);
        }
    }
}
