// Stand-in for zhpan's CircleViewPager: a banner. Here it is a FrameLayout holding a support
// ViewPager whose pages come from the list and HolderCreator given to setPages, with an optional
// endless loop, auto-play through a Handler (paused while touched or detached), a row of dot
// indicators and a page click listener.
package com.zhpan.viewpager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.zhpan.viewpager.holder.HolderCreator;
import com.zhpan.viewpager.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CircleViewPager<T> extends FrameLayout {

    /** Told the index in the setPages list of the page that was tapped. */
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /** With looping, the pager pretends to hold this many copies of the list. */
    private static final int LOOP_COPIES = 1000;

    private final ViewPager viewPager;
    private final IndicatorView indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoPlayStep = new Runnable() {
        @Override
        public void run() {
            int size = items.size();
            if (size > 1 && autoPlay) {
                int next = viewPager.getCurrentItem() + 1;
                if (next >= adapterCount()) {
                    next = canLoop ? middleStart() : 0;
                    viewPager.setCurrentItem(next, false);
                } else {
                    viewPager.setCurrentItem(next, true);
                }
                handler.postDelayed(this, interval);
            }
        }
    };

    private final List<T> items = new ArrayList<>();
    private HolderCreator<? extends ViewHolder> holderCreator;
    private OnPageClickListener pageClickListener;
    private boolean canLoop;
    private boolean autoPlay;
    private int interval = 3000;
    private boolean playing;
    private boolean attached;

    public CircleViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new IndicatorView(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int margin = dp(8);
        indicatorParams.setMargins(margin, margin, margin, margin);
        addView(indicator, indicatorParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrent(realPosition(position));
            }
        });
    }

    /** Endless paging: after the last item comes the first again, in both directions. */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        rebuild();
    }

    /** Dot radius in dp. */
    public void setIndicatorRadius(int radiusDp) {
        indicator.radius = dp(radiusDp);
        indicator.requestLayout();
        indicator.invalidate();
    }

    /** Where the dots sit along the bottom edge: 0 centre, 1 left (start), 2 right (end). */
    public void setIndicatorGravity(int gravity) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        int horizontal;
        switch (gravity) {
            case 1:
                horizontal = Gravity.START;
                break;
            case 2:
                horizontal = Gravity.END;
                break;
            default:
                horizontal = Gravity.CENTER_HORIZONTAL;
                break;
        }
        params.gravity = Gravity.BOTTOM | horizontal;
        indicator.setLayoutParams(params);
    }

    /** Auto-play delay between pages, in milliseconds. */
    public void setInterval(int interval) {
        this.interval = Math.max(1, interval);
        if (playing) {
            stopPlaying();
            startPlaying();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (autoPlay) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /** Colours of the dots: normalColor for the others, checkedColor for the current page. */
    public void setIndicatorColor(int normalColor, int checkedColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
        indicator.invalidate();
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        this.pageClickListener = listener;
    }

    /**
     * Shows the items, one page each, built by a new holder from holderCreator per page, and
     * starts auto-play when it is on.
     */
    public void setPages(List<T> list, HolderCreator<? extends ViewHolder> holderCreator) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        this.holderCreator = holderCreator;
        rebuild();
    }

    private void rebuild() {
        boolean wasPlaying = playing;
        stopPlaying();
        viewPager.setAdapter(holderCreator == null ? null : new BannerAdapter());
        if (holderCreator != null && !items.isEmpty()) {
            viewPager.setCurrentItem(canLoop && items.size() > 1 ? middleStart() : 0, false);
        }
        indicator.setCount(items.size());
        indicator.setCurrent(realPosition(viewPager.getCurrentItem()));
        if (autoPlay || wasPlaying) {
            startPlaying();
        }
    }

    private int adapterCount() {
        int size = items.size();
        return canLoop && size > 1 ? size * LOOP_COPIES : size;
    }

    private int middleStart() {
        int size = items.size();
        return size * (LOOP_COPIES / 2);
    }

    private int realPosition(int position) {
        int size = items.size();
        return size == 0 ? 0 : position % size;
    }

    private void startPlaying() {
        handler.removeCallbacks(autoPlayStep);
        playing = false;
        if (autoPlay && attached && items.size() > 1 && viewPager.getAdapter() != null) {
            playing = true;
            handler.postDelayed(autoPlayStep, interval);
        }
    }

    private void stopPlaying() {
        playing = false;
        handler.removeCallbacks(autoPlayStep);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopPlaying();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startPlaying();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        stopPlaying();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adapterCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int real = realPosition(position);
            Context context = container.getContext();
            ViewHolder<T> holder = (ViewHolder<T>) holderCreator.createViewHolder();
            View view = holder.createView(container, context, real);
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            holder.onBind(context, items.get(real), real, items.size());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onPageClick(real);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** A row of dots, one per item, the current one in the checked colour. */
    private static class IndicatorView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int radius;
        int normalColor = Color.GRAY;
        int checkedColor = Color.WHITE;
        private int count;
        private int selected;

        IndicatorView(Context context) {
            super(context);
            radius = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                    context.getResources().getDisplayMetrics()));
        }

        void setCount(int count) {
            this.count = count;
            setVisibility(count > 1 ? VISIBLE : GONE);
            requestLayout();
            invalidate();
        }

        void setCurrent(int selected) {
            this.selected = selected;
            invalidate();
        }

        private int gap() {
            return Math.max(radius * 2, 1);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = count <= 0 ? 0 : count * radius * 2 + (count - 1) * gap();
            int height = radius * 2;
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cy = getHeight() / 2f;
            for (int i = 0; i < count; i++) {
                paint.setColor(i == selected ? checkedColor : normalColor);
                float cx = radius + i * (radius * 2 + gap());
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }
}
