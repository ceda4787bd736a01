package com.TalnoVex.FiiRichHumanLogistics.main.message.signature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.data.local.DialogForSignWaiting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * What the approval tests do as a user: open the approval screen as its callers do, read a tab's
 * waiting or signed list, agree or refuse with a comment, and open what a tap starts.
 */
public final class SignScreens {

    private SignScreens() {
    }

    /** The approval screen opened with the extras its callers put: "id" the tab, "pageId" the list. */
    public static FMSignatureActivity open(int id, int pageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FMSignatureActivity.class)
                .putExtra("id", id).putExtra("pageId", pageId);
        return Robolectric.buildActivity(FMSignatureActivity.class, intent).setup().get();
    }

    /** A tab's waiting or signed page. */
    public static <T extends Fragment> T page(FragmentActivity screen, Class<? extends Fragment> tab, Class<T> page) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (page.isInstance(child)) {
                        return page.cast(child);
                    }
                }
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** The list of a tab's waiting or signed page. */
    public static ListView list(FragmentActivity screen, Class<? extends Fragment> tab, Class<? extends Fragment> page) {
        return page(screen, tab, page).getView().findViewById(R.id.sign_filedcard_list_listview);
    }

    /** Shows a tab's signed page, as a tap on its "已签核" tab does. */
    public static void showSigned(FragmentActivity screen, Class<? extends Fragment> tab) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                ((ViewPager) f.getView().findViewById(R.id.sign_fieldcard_pager)).setCurrentItem(1);
            }
        }
    }

    /** The application codes of the rows shown; none while the list is hidden for want of rows. */
    @SuppressWarnings("unchecked")
    public static List<String> codes(ListView list) {
        List<String> codes = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || list.getVisibility() != View.VISIBLE) {
            return codes;
        }
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            codes.add(((Map<String, String>) adapter.getItem(i)).get("applicationCode"));
        }
        return codes;
    }

    /** Waits until the page's list shows these applications (none: until it says there are none). */
    public static void shows(Fragment page, String... codes) throws InterruptedException {
        ListView list = page.getView().findViewById(R.id.sign_filedcard_list_listview);
        View none = page.getView().findViewById(R.id.sign_filedcard_list_noData);
        List<String> expected = Arrays.asList(codes);
        TestServer.waitFor(() -> codes(list).equals(expected) && (none.getVisibility() == View.VISIBLE) == expected.isEmpty());
        assertEquals(expected, codes(list));
        assertEquals(expected.isEmpty(), none.getVisibility() == View.VISIBLE);
    }

    /** The view of a row. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps a button (a row's or a page's), types the comment in the dialog that opens and submits. */
    public static void decide(View button, String comment) {
        button.performClick();
        DialogForSignWaiting dialog = (DialogForSignWaiting) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sign_fieldcard_item_dialog_comment)).setText(comment);
        dialog.findViewById(R.id.sign_fieldcard_item_dialog_submit).performClick();
    }

    /** Taps a row and checks the screen it starts; its intent. */
    public static Intent tap(Fragment page, ListView list, int position, Class<? extends Activity> expected) {
        list.performItemClick(row(list, position), position, position);
        Intent started = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
