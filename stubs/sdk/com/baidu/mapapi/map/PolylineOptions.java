// Stand-in for the Baidu SDK class PolylineOptions: keeps a polyline's points, width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {

    private int width;
    private int color;
    private List<LatLng> points = new ArrayList<>();

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** Keeps a copy, so later changes to the caller's list do not move the line. */
    public PolylineOptions points(List<LatLng> points) {
        this.points = points == null ? new ArrayList<LatLng>() : new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay createOverlay(BaiduMap map) {
        return new Overlay(map, this);
    }
}
