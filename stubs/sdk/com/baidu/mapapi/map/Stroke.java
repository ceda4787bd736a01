// Stand-in for the Baidu SDK class Stroke: an outline width (pixels) and colour.
package com.baidu.mapapi.map;

public class Stroke {

    private final int width;
    private final int color;

    public Stroke(int width, int color) {
        this.width = width;
        this.color = color;
    }
}
