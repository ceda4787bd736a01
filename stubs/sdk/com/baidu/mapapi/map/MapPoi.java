// Stand-in for the Baidu SDK class MapPoi: the point of interest passed to
// BaiduMap.OnMapClickListener.onMapPoiClick. The app reads nothing from it.
package com.baidu.mapapi.map;

public class MapPoi {
}
