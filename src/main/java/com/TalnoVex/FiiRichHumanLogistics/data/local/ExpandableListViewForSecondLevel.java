/*
 * Expandable list that sizes itself to the full height of all its rows instead of a bounded height
 * that scrolls.
 */
package com.TalnoVex.FiiRichHumanLogistics.data.local;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

public class ExpandableListViewForSecondLevel extends ExpandableListView {

    public ExpandableListViewForSecondLevel(Context context) {
        super(context);
    }

    public ExpandableListViewForSecondLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListViewForSecondLevel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //重写onMeasure方法
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is 536870911, which fits in the size bits of a MeasureSpec. With
        // AT_MOST, the list may grow up to that height, so it measures to the height of every row.
        int expandSpec = Integer.MAX_VALUE >> 2;
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(expandSpec, View.MeasureSpec.AT_MOST));
    }
}
