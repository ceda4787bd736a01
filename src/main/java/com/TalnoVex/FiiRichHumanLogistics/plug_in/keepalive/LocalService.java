package com.TalnoVex.FiiRichHumanLogistics.plug_in.keepalive;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.TalnoVex.FiiRichHumanLogistics.IMyAidlInterface;

/**
 * Keep-alive, the app's side: binds to its partner, RemoteService (in its own process), and,
 * whenever that binding is lost, starts and binds it again. RemoteService is this class with
 * LocalService as its partner, so each brings the other back. Both speak IMyAidlInterface.
 */
public class LocalService extends Service {
    /** The tag of the running class, LocalService or RemoteService. */
    private final String TAG = "[FMP]" + getClass().getSimpleName();

    private MyBinder mBinder;
    private PartnerConnection mConnection;
    private boolean mBound;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "-----------onCreate()-----------");
        mBinder = new MyBinder();
        mConnection = new PartnerConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "-----------onStartCommand()-----------");
        bindPartner();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The service that this one keeps alive, and that keeps this one alive. */
    protected Class<? extends Service> partner() {
        return RemoteService.class;
    }

    private void bindPartner() {
        mBound = bindService(new Intent(this, partner()), mConnection, Context.BIND_IMPORTANT);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "-----------onDestroy()-----------");
        if (mBound) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    private class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
            Log.d(TAG, "basicTypes(): " + aString);
        }
    }

    private class PartnerConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IMyAidlInterface other = IMyAidlInterface.Stub.asInterface(service);
            if (other != null) {
                try {
                    other.basicTypes(0, 0, true, 0, 0, TAG);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "已连接 " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "已断开，重新启动 " + name);
            startService(new Intent(LocalService.this, partner()));
            bindPartner();
        }
    }
}
