package com.TalnoVex.FiiRichHumanLogistics.data.local;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListViewForLoadTest {

    private int loads;

    @Test
    public void asksForTheNextPageOnceWhenScrolledToItsEndUntilTheLoadCompletes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListViewForLoad list = new ListViewForLoad(activity, Robolectric.buildAttributeSet().build());
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        list.setInterface(() -> loads++);
        activity.setContentView(list);
        ShadowLooper.idleMainLooper();

        // Scrolling stops with the footer, the last row, in view.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("a second stop while loading asks for nothing", 1, loads);

        list.loadComplete();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(2, loads);

        // Still scrolling: no load.
        list.loadComplete();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertEquals(2, loads);
    }
}
