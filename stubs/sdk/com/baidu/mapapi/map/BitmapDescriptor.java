// Stand-in for the Baidu SDK class BitmapDescriptor: names the image of a marker, here by the
// drawable resource id it came from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
