package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The efficiency tab's entries, laid out as pages of a grid (4 columns, 2 rows a page) that the
 * user swipes through. The cells come from a BaseAdapter (MyEfficiencyAutoPageAdapter), which also
 * handles their clicks through OnItemClickCallBack. The view is as tall as its tallest page.
 */
public class GridViewForEfficiencyAutoPage extends ViewPager {
    private static final String TAG = "[FMP]" + GridViewForEfficiencyAutoPage.class.getSimpleName();

    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    /**
     * A tapped entry: position is the entry's entranceId, data its cell view, effInfo its map.
     */
    public interface OnItemClickCallBack {
        void OnItemClicked(int position, Object data, Map<String, Object> effInfo);
    }

    private BaseAdapter mAdapter;
    private final List<View> mPages = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildPages();
        }
    };

    public GridViewForEfficiencyAutoPage(@NonNull Context context) {
        super(context);
    }

    public GridViewForEfficiencyAutoPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mObserver);
        buildPages();
    }

    private void buildPages() {
        mPages.clear();
        int perPage = COLUMNS * ROWS;
        int count = mAdapter.getCount();
        Log.d(TAG, "入口数：" + count);
        for (int start = 0; start < count; start += perPage) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            for (int row = 0; row < ROWS && start + row * COLUMNS < count; row++) {
                LinearLayout line = new LinearLayout(getContext());
                line.setOrientation(LinearLayout.HORIZONTAL);
                for (int column = 0; column < COLUMNS; column++) {
                    int position = start + row * COLUMNS + column;
                    // Empty cells keep the columns of a short last row in place.
                    View cell = position < count ? mAdapter.getView(position, null, line) : new View(getContext());
                    line.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mPages.add(page);
        }
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = mPages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ViewPager does not size itself to its pages, so the tallest page sets the height.
        int height = 0;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        for (View page : mPages) {
            page.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, page.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
