// Stand-in for the Baidu SDK class UiSettings: keeps the gesture switch set on a BaiduMap.
package com.baidu.mapapi.map;

public class UiSettings {

    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
