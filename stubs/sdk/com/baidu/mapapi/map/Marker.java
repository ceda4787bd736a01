// Stand-in for the Baidu SDK class Marker: the overlay BaiduMap.addOverlay returns for a
// MarkerOptions.
package com.baidu.mapapi.map;

public class Marker extends Overlay {

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }
}
