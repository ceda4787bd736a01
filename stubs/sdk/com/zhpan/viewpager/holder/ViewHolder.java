// Stand-in for zhpan's banner ViewHolder: makes and fills the view of one banner page. Here
// CircleViewPager calls createView once per page it builds, then onBind with that page's item.
package com.zhpan.viewpager.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewHolder<T> {

    /**
     * Returns a new view for the page at position (not yet added to parent; the banner adds it).
     */
    View createView(ViewGroup parent, Context context, int position);

    /** Fills the view made by createView with data, the item at position of a list of size items. */
    void onBind(Context context, T data, int position, int size);
}
