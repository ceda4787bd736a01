// Stand-in for the Baidu SDK class Overlay: something added to a BaiduMap. It remembers the
// options it was made from, and remove() takes it off its map.
package com.baidu.mapapi.map;

public class Overlay {

    private final OverlayOptions options;
    private BaiduMap map;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    void detach() {
        map = null;
    }
}
