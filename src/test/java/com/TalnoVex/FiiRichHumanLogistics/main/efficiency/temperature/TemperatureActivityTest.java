package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.temperature;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.mine.scanner.CameraScanningActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Temperature checks as the efficiency tab opens them: straight into the scanner, or after a scan. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureActivityTest {

    private Application app;
    private TemperatureActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void aScannedStaffsTemperatureAtTheBadgesPlaceIsRecordedAndListed() throws Exception {
        open(new Intent(app, TemperatureActivity.class).putExtra("toScan", true));
        assertEquals(Arrays.asList("王强(F1000003) 37.6℃", "李娜(F1000002) 36.4℃"), rows());
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(text(R.id.tv_submitted_data), text(R.id.tv_warn_data)));

        scan("3,id=10004");
        waitFor(() -> text(R.id.tv_username).length() > 0);
        assertEquals(Arrays.asList("F1000004", "刘洋", "13800000004", "4101**********0044"), Arrays.asList(
                text(R.id.tv_nember), text(R.id.tv_username), text(R.id.tv_phone), text(R.id.tv_IDCard)));
        type(R.id.edt_temp, "37.8");
        activity.findViewById(R.id.submit_address).performClick();
        waitFor(() -> text(R.id.edt_temp_address).length() > 0);
        assertEquals("事业部办公区", text(R.id.edt_temp_address));

        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> rows().size() == 3);
        assertEquals("刘洋体温异常（37.8℃），请复测或就医", ShadowToast.getTextOfLatestToast());
        assertEquals(app.getResources().getColor(R.color.temp_red),
                ((ColorDrawable) activity.findViewById(R.id.ll_temp_bg).getBackground()).getColor());
        assertEquals("刘洋(F1000004) 37.8℃", rows().get(0));
        assertEquals(Arrays.asList("3", "2"), Arrays.asList(text(R.id.tv_submitted_data), text(R.id.tv_warn_data)));
        Map<?, ?> stored = (Map<?, ?>) last(StubServer.store().list("checkResults"));
        assertEquals(Arrays.asList("F1000004", "37.8", 1L, "事业部办公区"), Arrays.asList(stored.get("staffId"),
                stored.get("checkValue"), stored.get("locationType"), stored.get("locationInfo")));
    }

    @Test
    public void aCardScannedFromTheEfficiencyTabOpensTheCheckOnItsStaff() throws Exception {
        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class,
                new Intent(app, CameraScanningActivity.class).putExtra("scannerType", 39)).setup().get();
        scanner.handleResult(new Result("3,id=10003", null, null, BarcodeFormat.QR_CODE));
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(TemperatureActivity.class.getName(), next.getComponent().getClassName());

        open(next);
        waitFor(() -> text(R.id.tv_username).length() > 0);
        assertEquals("王强", text(R.id.tv_username));
    }

    @Test
    public void aMissingTemperaturePlaceOrStaffAndATemperatureThatIsNoNumberAreRefused() throws Exception {
        open(new Intent(app, TemperatureActivity.class));
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入体温", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_temp, "36.5");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请输入测温地点", ShadowToast.getTextOfLatestToast());

        type(R.id.edt_temp_address, "一号门岗");
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> !"请输入测温地点".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取数据失败：请先扫码或输入员工工号", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.ll_tobe_click).performClick();
        scan("3,id=10003");
        waitFor(() -> text(R.id.tv_username).length() > 0);
        type(R.id.edt_temp, "3a");
        activity.findViewById(R.id.submit).performClick();
        waitFor(() -> !ShadowToast.getTextOfLatestToast().contains("工号"));
        assertEquals("获取数据失败：体温须为数字", ShadowToast.getTextOfLatestToast());
        assertEquals(3, StubServer.store().list("checkResults").size());
    }

    // ------------------------------------------------------------------ helpers

    private void open(Intent intent) throws InterruptedException {
        activity = Robolectric.buildActivity(TemperatureActivity.class, intent).setup().get();
        waitFor(() -> rows().size() == 2);
    }

    /** Answers the scanner the screen has opened with the code, as the scanner does. */
    private void scan(String code) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(40, started.requestCode);
        CameraScanningActivity scanner = Robolectric.buildActivity(CameraScanningActivity.class, started.intent).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        TestServer.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.temp_item_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.temp_item_value)).getText());
        }
        return rows;
    }

    private static Object last(List<Object> list) {
        return list.get(list.size() - 1);
    }
}
