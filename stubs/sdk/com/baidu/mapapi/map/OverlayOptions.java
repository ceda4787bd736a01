// Stand-in for the Baidu SDK class OverlayOptions: the common type of the option builders handed
// to BaiduMap.addOverlay; each builder makes its own kind of overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    abstract Overlay createOverlay(BaiduMap map);
}
