package com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application;

import static com.TalnoVex.FiiRichHumanLogistics.TestServer.waitFor;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.rows;
import static com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.VisitorTestData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.TalnoVex.FiiRichHumanLogistics.R;
import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.application.addvisitor.VisitorApplicationAddActivity;
import com.TalnoVex.FiiRichHumanLogistics.main.efficiency.visitor.applicationlist.VisitorApplicationListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/**
 * Applying for a visit: the form with its company (VisitorAddCompanyActivity) and visitors
 * (VisitorApplicationAddActivity), as the visitor hub opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitorApplicationActivityTest {

    private Application app;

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
    public void applicationWithTwoVisitorsIsCreatedAndShowsInTheApplicationList() throws Exception {
        VisitorApplicationActivity form = open();
        assertEquals("张伟", shown(form, R.id.visitor_application_receptionistName));
        assertEquals("13800000001", shown(form, R.id.visitor_application_receptionistPhone));
        fill(form, 8, 30, 17, 0);

        VisitorApplicationAddActivity first = addVisitor(form);
        type(first, R.id.visitor_application_add_name, "王芳");
        type(first, R.id.visitor_application_add_Phone, "13700000001");
        type(first, R.id.visitor_application_add_IDcard, "440300199505050055");
        type(first, R.id.visitor_application_add_carID, "B12345");
        pickPhoto(first);
        first.findViewById(R.id.visitor_application_add_submit).performClick();
        returnVisitor(form, first);
        VisitorApplicationAddActivity second = addVisitor(form);
        type(second, R.id.visitor_application_add_name, "刘强");
        second.findViewById(R.id.visitor_application_add_submit).performClick();
        returnVisitor(form, second);
        assertEquals(2, rows(form.findViewById(R.id.visitor_application_listview)).size());

        form.findViewById(R.id.visitor_application_submit).performClick();
        waitFor(form::isFinishing);

        assertEquals("访客申请提交成功", ShadowToast.getTextOfLatestToast());
        Map<?, ?> created = (Map<?, ?>) StubServer.store().list("visitApplications").get(4);
        List<?> visitors = (List<?>) created.get("visitors");
        assertEquals("粤B12345", ((Map<?, ?>) visitors.get(0)).get("licencePlateNumber"));
        assertTrue(((String) ((Map<?, ?>) visitors.get(0)).get("visitorPicPath")).contains("/Uploads/visitor/"));
        assertEquals("刘强", ((Map<?, ?>) visitors.get(1)).get("visitorName"));
        VisitorApplicationListActivity list = Robolectric.buildActivity(VisitorApplicationListActivity.class,
                new Intent(app, VisitorApplicationListActivity.class)).setup().get();
        View row = rows(list.findViewById(R.id.alluse_toolbar_list_listview)).get(0);
        assertEquals(created.get("applicationCode"), text(row, R.id.visitor_applicationlist_listitem_applicationCode));
        assertEquals("签核中", text(row, R.id.visitor_applicationlist_listitem_applicationStatus));
        assertEquals("到访地点：" + created.get("companyName") + " B栋仓库",
                text(row, R.id.visitor_applicationlist_listitem_companyName));
    }

    @Test
    public void incompleteFormsAndAVisitorWithoutANameAreRefused() throws Exception {
        VisitorApplicationActivity form = open();
        form.findViewById(R.id.visitor_application_locationName).performClick();
        assertEquals("请先选择公司", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.visitor_application_submit).performClick();
        assertEquals("请填写完整的申请信息", ShadowToast.getTextOfLatestToast());
        fill(form, 17, 0, 8, 30);
        form.findViewById(R.id.visitor_application_submit).performClick();
        assertEquals("请至少添加一位访客", ShadowToast.getTextOfLatestToast());

        VisitorApplicationAddActivity visitor = addVisitor(form);
        type(visitor, R.id.visitor_application_add_Phone, "13700000001");
        visitor.findViewById(R.id.visitor_application_add_submit).performClick();
        assertEquals("请填写访客姓名和性别", ShadowToast.getTextOfLatestToast());
        assertFalse(visitor.isFinishing());
        assertNull(StubServer.lastServed("/Visitor/createVisitApplication"));

        // A visit that ends before it starts: the stand-in refuses it and the form stays.
        type(visitor, R.id.visitor_application_add_name, "王芳");
        visitor.findViewById(R.id.visitor_application_add_submit).performClick();
        returnVisitor(form, visitor);
        form.findViewById(R.id.visitor_application_submit).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("结束时间须晚于开始时间"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("结束时间须晚于开始时间"));
        assertFalse(form.isFinishing());
        assertEquals(4, StubServer.store().list("visitApplications").size());
    }

    @Test
    public void aVisitorScreenOpenedWithoutTheDefaultsClosesWithAMessage() throws Exception {
        // The stand-in is out of reach while the form asks for its defaults, so none are kept.
        System.setProperty("fiirich.server", "http://127.0.0.1:1");
        VisitorApplicationActivity form = Robolectric.buildActivity(VisitorApplicationActivity.class,
                new Intent(app, VisitorApplicationActivity.class)).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        System.setProperty("fiirich.server", StubServer.baseUrl());
        assertEquals("获取数据失败：请稍后重试", ShadowToast.getTextOfLatestToast());

        VisitorApplicationAddActivity visitor = addVisitor(form);
        assertTrue(visitor.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("获取数据失败：请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** The form once its default information (the host's phone) has come. */
    private VisitorApplicationActivity open() throws InterruptedException {
        VisitorApplicationActivity form = Robolectric.buildActivity(VisitorApplicationActivity.class,
                new Intent(app, VisitorApplicationActivity.class)).setup().get();
        EditText phone = form.findViewById(R.id.visitor_application_receptionistPhone);
        waitFor(() -> phone.length() > 0);
        return form;
    }

    /** Today from one time to another, the company picked by searching, its second area, unit and reason. */
    private void fill(VisitorApplicationActivity form, int sHour, int sMinute, int eHour, int eMinute) throws Exception {
        form.findViewById(R.id.visitor_application_starttime_date).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        tapDay(today);
        tapDay(today);
        assertEquals(today, shown(form, R.id.visitor_application_endtime_date));
        setTime(form, R.id.visitor_application_starttime_time, sHour, sMinute);
        setTime(form, R.id.visitor_application_endtime_time, eHour, eMinute);

        form.findViewById(R.id.visitor_application_companyName).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        VisitorAddCompanyActivity companies = Robolectric.buildActivity(VisitorAddCompanyActivity.class, pick).setup().get();
        type(companies, R.id.visitor_add_company_locationName, "物流");
        ListView found = companies.findViewById(R.id.visitor_add_company_listview);
        assertEquals(1, rows(found).size());
        shadowOf(found).performItemClick(0);
        ShadowActivity company = shadowOf(companies);
        shadowOf(form).receiveResult(pick, company.getResultCode(), company.getResultIntent());

        form.findViewById(R.id.visitor_application_locationName).performClick();
        AlertDialog areas = (AlertDialog) ShadowDialog.getLatestDialog();
        areas.getListView().performItemClick(null, 1, 1);
        assertEquals("B栋仓库", shown(form, R.id.visitor_application_locationName));
        type(form, R.id.visitor_application_visitorUnit, "华南物流科技");
        type(form, R.id.visitor_application_applicationContent, "仓储系统验收");
    }

    /** Taps the day's cell in the calendar popup just opened. */
    public static void tapDay(String day) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tap((ViewGroup) popup.getContentView(), day));
    }

    /** Taps the day's cell if the calendar shows it. */
    public static boolean tap(ViewGroup group, String day) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getTag() instanceof Date
                    && new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format((Date) child.getTag()).equals(day)) {
                child.performClick();
                return true;
            }
            if (child instanceof ViewGroup && tap((ViewGroup) child, day)) {
                return true;
            }
        }
        return false;
    }

    private static void setTime(Activity form, int id, int hour, int minute) {
        form.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(String.format(Locale.ROOT, "%02d:%02d", hour, minute), shown(form, id));
    }

    private static VisitorApplicationAddActivity addVisitor(VisitorApplicationActivity form) {
        form.findViewById(R.id.visitor_application_add).performClick();
        Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(VisitorApplicationAddActivity.class, intent).setup().get();
    }

    /** Hands the visitor screen's answer back to the form, as its closing does. */
    private static void returnVisitor(VisitorApplicationActivity form, VisitorApplicationAddActivity visitor) {
        assertTrue(visitor.isFinishing());
        shadowOf(form).receiveResult(visitor.getIntent(), shadowOf(visitor).getResultCode(),
                shadowOf(visitor).getResultIntent());
    }

    /** Picks a photo from the album for the visitor and waits for its upload. */
    private void pickPhoto(VisitorApplicationAddActivity visitor) throws Exception {
        File picked = new File(app.getCacheDir(), "visitor.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        visitor.findViewById(R.id.visitor_application_add_head).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("从相册选择", choice.getListView().getAdapter().getItem(0).toString());
        choice.getListView().performItemClick(null, 0, 0);
        Intent album = shadowOf(visitor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        shadowOf(visitor).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, StubServer.store().list("visitorPictures").size());
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
