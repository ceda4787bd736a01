// Stand-in for the Baidu SDK class MyLocationData: the position shown as "my location" on a
// BaiduMap, made with its Builder.
package com.baidu.mapapi.map;

public class MyLocationData {

    private final double latitude;
    private final double longitude;

    private MyLocationData(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Builder for MyLocationData. */
    public static class Builder {

        private double latitude;
        private double longitude;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public MyLocationData build() {
            return new MyLocationData(latitude, longitude);
        }
    }
}
