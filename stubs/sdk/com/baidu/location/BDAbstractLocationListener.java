// Stand-in for the Baidu SDK class BDAbstractLocationListener: what LocationClient calls, on the
// main thread, with each location result.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
