// Stand-in for the Baidu SDK class GeoCoder: answers forward and reverse geocodes through
// android.location.Geocoder (using the context given to SDKInitializer.initialize) and delivers the
// result to the listener on the main thread. Coordinates are passed through unchanged.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the option's address (prefixed with its city when the address does not name it) up
     * with Geocoder.getFromLocationName. Returns false, and reports nothing, when this coder is
     * destroyed or the option is null.
     */
    @SuppressWarnings("deprecation")
    public boolean geocode(GeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        String query = buildQuery(option.city, option.address);
        ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
        LatLng location = null;
        Geocoder geocoder = query == null ? null : newGeocoder();
        if (geocoder != null) {
            try {
                List<Address> found = geocoder.getFromLocationName(query, 1);
                if (found != null && !found.isEmpty()) {
                    Address first = found.get(0);
                    if (first != null && first.hasLatitude() && first.hasLongitude()) {
                        location = new LatLng(first.getLatitude(), first.getLongitude());
                        error = ERRORNO.NO_ERROR;
                    }
                }
            } catch (IOException e) {
                error = ERRORNO.NETWORK_ERROR;
            } catch (IllegalArgumentException e) {
                error = ERRORNO.RESULT_NOT_FOUND;
            }
        }
        final GeoCodeResult result = new GeoCodeResult(error, location);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener current = listener;
                if (!destroyed && current != null) {
                    current.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Looks the option's point up with Geocoder.getFromLocation. Returns false, and reports
     * nothing, when this coder is destroyed or the option is null.
     */
    @SuppressWarnings("deprecation")
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null) {
            return false;
        }
        LatLng point = option.location;
        ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
        String address = null;
        Geocoder geocoder = point == null ? null : newGeocoder();
        if (geocoder != null) {
            try {
                List<Address> found = geocoder.getFromLocation(point.latitude, point.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    address = describe(found.get(0));
                    if (address != null) {
                        error = ERRORNO.NO_ERROR;
                    }
                }
            } catch (IOException e) {
                error = ERRORNO.NETWORK_ERROR;
            } catch (IllegalArgumentException e) {
                error = ERRORNO.RESULT_NOT_FOUND;
            }
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(error, address);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener current = listener;
                if (!destroyed && current != null) {
                    current.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Drops the listener and any answer not yet delivered; later requests are refused. */
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static Geocoder newGeocoder() {
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        return new Geocoder(context);
    }

    private static String buildQuery(String city, String address) {
        String a = address == null ? "" : address.trim();
        String c = city == null ? "" : city.trim();
        if (a.isEmpty()) {
            return null;
        }
        if (c.isEmpty() || a.contains(c)) {
            return a;
        }
        return c + a;
    }

    private static String describe(Address address) {
        if (address == null) {
            return null;
        }
        if (address.getMaxAddressLineIndex() >= 0) {
            String line = address.getAddressLine(0);
            if (line != null && !line.trim().isEmpty()) {
                return line;
            }
        }
        String[] parts = {
                address.getCountryName(),
                address.getAdminArea(),
                address.getSubAdminArea(),
                address.getLocality(),
                address.getSubLocality(),
                address.getThoroughfare(),
                address.getSubThoroughfare(),
        };
        StringBuilder text = new StringBuilder();
        String previous = null;
        for (String part : parts) {
            if (part == null || part.trim().isEmpty() || part.equals(previous)) {
                continue;
            }
            text.append(part);
            previous = part;
        }
        return text.length() == 0 ? null : text.toString();
    }
}
