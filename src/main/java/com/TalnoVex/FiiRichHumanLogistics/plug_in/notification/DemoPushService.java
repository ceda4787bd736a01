package com.TalnoVex.FiiRichHumanLogistics.plug_in.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The service that MainActivity hands to the push SDK (PushManager.initialize): the process in
 * which the SDK keeps its connection to the push server. The messages themselves arrive in
 * DemoIntentService. It asks to be restarted when the system stops it.
 */
public class DemoPushService extends Service {
    private static final String TAG = "[FMP]" + DemoPushService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "-----------onCreate()-----------");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "-----------onStartCommand()-----------");
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "-----------onDestroy()-----------");
        super.onDestroy();
    }
}
