package com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.TalnoVex.FiiRichHumanLogistics.TestServer;
import com.TalnoVex.FiiRichHumanLogistics.main.MainActivity;
import com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive.account.AccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.login();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    @Test
    public void theMainScreenStartsBothServicesThatBindToEachOtherSchedulesTheJobAndAddsTheSyncAccount() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();

        // The host creates the services the main screen started, each serving its binder.
        List<Intent> started = new ArrayList<>();
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent);
            ServiceController<? extends Service> service = intent.getComponent().getClassName()
                    .equals(LocalService.class.getName())
                    ? Robolectric.buildService(LocalService.class, intent) : Robolectric.buildService(RemoteService.class, intent);
            services.add(service.create());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    service.get().onBind(intent));
        }
        assertEquals(2, started.size());
        for (ServiceController<? extends Service> service : services) {
            service.startCommand(0, 1);
        }
        TestServer.idle();
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(logged("[FMP]RemoteService", "basicTypes(): [FMP]LocalService"));
        assertTrue(logged("[FMP]LocalService", "basicTypes(): [FMP]RemoteService"));

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());

        Account[] accounts = AccountManager.get(app).getAccountsByType(AccountHelper.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], AccountHelper.AUTHORITY));
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }
}
