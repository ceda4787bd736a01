// Stand-in for the Baidu SDK class SDKInitializer: it only keeps, as static state, the context and
// the coordinate type it is given. The geocoder stand-in reads the context back to reach
// android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile Context appContext;
    private static volatile CoordType coordType;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        if (context == null) {
            appContext = null;
            return;
        }
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }

    /**
     * Not a call the app makes: the context kept by initialize, for the stand-in GeoCoder, which
     * is created without one. Null until initialize has run.
     */
    public static Context getContext() {
        return appContext;
    }
}
