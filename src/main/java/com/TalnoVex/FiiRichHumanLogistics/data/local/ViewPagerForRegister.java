package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off. Paging from code (setCurrentItem) always works, so
 * a screen can still move between pages while the user cannot swipe.
 */
public class ViewPagerForRegister extends ViewPager {
    private static final String TAG = "[FMP]" + ViewPagerForRegister.class.getSimpleName();

    /**
     * Swiping is allowed until a caller turns it off.
     */
    private boolean canScroll = true;

    public ViewPagerForRegister(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        Log.d(TAG, "setCanScroll(): " + canScroll);
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off, touches go on to the page's own views.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }
}
