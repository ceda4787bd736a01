// Stand-in for the Baidu SDK class BitmapDescriptorFactory: makes a BitmapDescriptor that
// remembers a drawable resource id (no context is at hand, so nothing is decoded).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
