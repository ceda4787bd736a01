package com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Keep-alive by the system's job scheduler: a periodic job that starts LocalService and
 * RemoteService again, should the system have stopped them.
 */
public class MyJobService extends JobService {
    private static final String TAG = "[FMP]" + MyJobService.class.getSimpleName();

    private static final int JOB_ID = 10;
    /**
     * The shortest period the job scheduler allows (15 minutes).
     */
    private static final long PERIOD = 15 * 60 * 1000L;

    /**
     * Schedules the job; a job already scheduled under the same id is replaced.
     */
    public static void startJob(Context context) {
        Log.d(TAG, "-----------startJob()-----------");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context.getPackageName(), MyJobService.class.getName()))
                .setPeriodic(PERIOD)
                .build();
        if (jobScheduler != null) {
            jobScheduler.schedule(jobInfo);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "-----------onStartJob()-----------");
        startService(new Intent(this, LocalService.class));
        startService(new Intent(this, RemoteService.class));
        // Nothing keeps running after this, so the job is finished.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "-----------onStopJob()-----------");
        return false;
    }
}
