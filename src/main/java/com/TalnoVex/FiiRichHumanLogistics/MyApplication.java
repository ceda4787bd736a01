/*
 * Provides the application object, which installs MultiDex, initializes the Baidu map SDK with
 * BD09LL coordinates, and tracks whether any activity is visible. A lifecycle callback counts
 * started activities. The first start marks the app as foreground, and the stop that brings the
 * count back to zero marks it as background. isAppInForeground reads that flag.
 */
package com.TalnoVex.FiiRichHumanLogistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import java.lang.ref.WeakReference;

public class MyApplication extends Application {

    private static final String TAG = "[FMP]" + MyApplication.class.getSimpleName();

    /**
     * Counts activities between onStart and onStop; it is public and static, so any code can read
     * or change it.
     */
    public static int count = 0;
    private boolean isAppInForeground = false;


    public boolean isAppInForeground() {

        Log.w(TAG, "----------isAppInForeground()--------------" + isAppInForeground);
        return isAppInForeground;

    }

    /**
     * The only writers are the lifecycle callbacks below.
     */
    private void setAppInForeground(boolean isAppInForeground) {
        this.isAppInForeground = isAppInForeground;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(this);
        //设置使用的坐标类型为BD09LL
        SDKInitializer.setCoordType(CoordType.BD09LL);

        // The callbacks must be registered here, before any activity starts, or the count would
        // miss activities.
        registerActivityLifecycleCallbacks(new AppLifeCallBack());

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the extra dex files are loaded before the SDK
        // setup there.
        MultiDex.install(this);
    }

    private class AppLifeCallBack implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

            // Example: opening A moves the count 0→1 and sets foreground; switching to B starts B
            // (2) before A stops (1), so the flag stays true.
            if (count == 0) {
                setAppInForeground(true);
            }
            count++;
            Log.w(TAG, "----Start" + isAppInForeground);

        }

        @Override
        public void onActivityResumed(Activity activity) {

            // The weak reference is local and dropped after logging, so nothing keeps the current
            // activity.
            WeakReference<Activity> mCurrentActivity = new WeakReference<Activity>(activity);

            Log.w(TAG, "mCurrentActivity------" + mCurrentActivity.get().toString());

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            count--;
            // Only the last visible activity stopping, 1→0, turns the flag false.
            if (count == 0) {
                setAppInForeground(false);
            }
            Log.w(TAG, "----Stop" + isAppInForeground);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
