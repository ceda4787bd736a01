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
 * Keep-alive, the other side: runs in its own process (":remote"), binds to LocalService in the
 * app's process and, whenever that binding is lost, starts and binds LocalService again.
 * LocalService does the same for this one, so each brings the other back. Both speak
 * IMyAidlInterface.
 */
public class RemoteService extends Service {
    private static final String TAG = "[FMP]" + RemoteService.class.getSimpleName();

    private MyBinder mBinder;
    private RemoteServiceConnection mConnection;
    private boolean mBound;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "-----------onCreate()-----------");
        mBinder = new MyBinder();
        mConnection = new RemoteServiceConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "-----------onStartCommand()-----------");
        bindLocal();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void bindLocal() {
        mBound = bindService(new Intent(this, LocalService.class), mConnection, Context.BIND_IMPORTANT);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "-----------onDestroy()-----------");
        if (mBound) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    private static class MyBinder extends IMyAidlInterface.Stub {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {
            Log.d(TAG, "basicTypes(): " + aString);
        }
    }

    private class RemoteServiceConnection implements ServiceConnection {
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
            Log.d(TAG, "已连接本地服务 " + name);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "本地服务已断开，重新启动 " + name);
            startService(new Intent(RemoteService.this, LocalService.class));
            bindLocal();
        }
    }
}
