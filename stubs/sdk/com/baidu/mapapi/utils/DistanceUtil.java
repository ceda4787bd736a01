// Stand-in for the Baidu SDK class DistanceUtil: great-circle (haversine) distance in metres
// between two points, on a sphere of the Earth's mean radius.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {

    private static final double EARTH_MEAN_RADIUS_METRES = 6371008.8;

    private DistanceUtil() {
    }

    /** Distance in metres, or -1 when either point is missing. */
    public static double getDistance(LatLng from, LatLng to) {
        if (from == null || to == null) {
            return -1;
        }
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        h = Math.min(1.0, Math.max(0.0, h));
        return 2 * EARTH_MEAN_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}
