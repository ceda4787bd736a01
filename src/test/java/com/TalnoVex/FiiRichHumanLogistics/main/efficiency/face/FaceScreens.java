package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.face.attendance.FaceAddCameraActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the face pages' tests do as a user: wait for a page, pick a photo, cameras, days, times. */
public final class FaceScreens {

    private FaceScreens() {
    }

    /** Waits until the page's loading dialog has gone. */
    public static void loaded() throws InterruptedException {
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && !dialog.isShowing();
        });
    }

    /** Taps the add-photo button, chooses the album and picks a picture; waits for its upload. */
    public static void pickPhoto(Activity screen, int addButton) throws Exception {
        screen.findViewById(addButton).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("从相册选择", choice.getListView().getAdapter().getItem(0).toString());
        choice.getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(screen.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        loaded();
    }

    /** Taps the camera field, ticks the given rows of the picker and confirms. */
    public static void chooseCameras(Activity screen, int field, int... rows) {
        screen.findViewById(field).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        FaceAddCameraActivity picker = Robolectric.buildActivity(FaceAddCameraActivity.class, open).setup().get();
        ListView list = picker.findViewById(R.id.visitor_add_company_listview);
        shadowOf(list).populateItems();
        for (int row : rows) {
            list.getChildAt(row).findViewById(R.id.team_checklist_item_check).performClick();
        }
        picker.findViewById(R.id.visitor_add_company_submit).performClick();
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps a date field and, in the calendar that opens, the given days of the month shown. */
    public static void pickDays(Activity screen, int field, int... days) {
        pickDays(screen.findViewById(field), days);
    }

    /** Taps a date field and, in the calendar that opens, the given days of the month shown. */
    public static void pickDays(View field, int... days) {
        field.performClick();
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int day : days) {
            for (TextView cell : textViews(calendar)) {
                if (cell.getTag() != null && cell.getText().toString().equals(String.valueOf(day))) {
                    cell.performClick();
                    break;
                }
            }
        }
    }

    /** Taps a time field and sets the time in the dialog that opens. */
    public static void pickTime(Activity screen, int field, int hour, int minute) {
        screen.findViewById(field).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows the list shows (its footer left out). */
    public static List<View> rows(ListView list) {
        shadowOf(list).populateItems();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The given text of each row. */
    public static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    private static List<TextView> textViews(View view) {
        List<TextView> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** Whether nothing was posted to the path since the stand-in started. */
    public static boolean neverServed(String path) {
        return stubserver.StubServer.lastServed(path) == null;
    }
}
