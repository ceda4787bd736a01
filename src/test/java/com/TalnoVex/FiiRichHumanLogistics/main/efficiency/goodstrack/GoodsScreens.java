package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.goodstrack;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** What the goods tracking tests share: the list page, the names its rows show, a goods record. */
public final class GoodsScreens {

    private GoodsScreens() {
    }

    /** The goods list once its first page has come. */
    public static GoodsTrackActivity openList() throws InterruptedException {
        GoodsTrackActivity list = Robolectric.buildActivity(GoodsTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsTrackActivity.class)).setup().get();
        waitFor(() -> !names(list, R.id.goodstrack_list_listview).isEmpty());
        return list;
    }

    /** The goods names the list shows, in order (the footer left out). */
    public static List<String> names(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list)
                    .findViewById(R.id.goodstrack_list_listitem_goodsname)).getText().toString());
        }
        return names;
    }

    /** Waits until the list shows the given number of goods. */
    public static void waitForRows(Activity screen, int listId, int rows) throws InterruptedException {
        waitFor(() -> names(screen, listId).size() == rows);
    }

    /** The goods screen a row click opens. */
    public static Intent clickRow(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The stand-in's record of a goods. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> goods(String code) {
        for (Object goods : StubServer.store().list("goods")) {
            if (code.equals(((Map<String, Object>) goods).get("goodsCode"))) {
                return (Map<String, Object>) goods;
            }
        }
        return null;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
