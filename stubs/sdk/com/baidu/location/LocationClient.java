// Stand-in for the Baidu SDK class LocationClient: each start() reads what Android's
// LocationManager last knew (gps, network and passive providers), builds a BDLocation from the
// newest fix (with an address from android.location.Geocoder when the option asks for one), and
// hands it to every registered listener on the main thread. Coordinates are turned into BD-09 when
// the option asks for "bd09ll", and are otherwise passed on as the provider reported them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    /** Failure code: no provider had a fix. */
    private static final int LOC_TYPE_NO_FIX = 62;
    /** Failure code: every provider refused for lack of permission. */
    private static final int LOC_TYPE_NO_PERMISSION = 167;

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
    };

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;
    private volatile BDLocation lastFix;

    public LocationClient(Context context) {
        this.context = context;
    }

    /** Adds a listener; registering the same one twice has no further effect. */
    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /**
     * Takes a reading now and posts it to the listeners on the main thread. Every call takes a
     * new reading, also when already started.
     */
    public void start() {
        started = true;
        final BDLocation location = locate();
        if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation) {
            lastFix = location;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDAbstractLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    /** Stops; readings not yet delivered are dropped. */
    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The last successful reading taken by start(), or null if there was none. */
    public BDLocation getLastKnownLocation() {
        return lastFix;
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        Object service = context == null ? null : context.getSystemService(Context.LOCATION_SERVICE);
        if (!(service instanceof LocationManager)) {
            result.setLocType(LOC_TYPE_NO_FIX);
            return result;
        }
        LocationManager manager = (LocationManager) service;
        Location best = null;
        int refused = 0;
        for (String provider : PROVIDERS) {
            Location candidate;
            try {
                candidate = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                refused++;
                continue;
            } catch (IllegalArgumentException e) {
                // Provider unknown on this device.
                continue;
            }
            if (candidate != null && isBetter(candidate, best)) {
                best = candidate;
            }
        }
        if (best == null) {
            result.setLocType(refused == PROVIDERS.length ? LOC_TYPE_NO_PERMISSION : LOC_TYPE_NO_FIX);
            return result;
        }
        LatLng point = new LatLng(best.getLatitude(), best.getLongitude());
        if ("bd09ll".equals(option.coorType)) {
            point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        result.setLatitude(point.latitude);
        result.setLongitude(point.longitude);
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (option.isNeedAddress) {
            result.setAddrStr(lookUpAddress(best.getLatitude(), best.getLongitude()));
        }
        return result;
    }

    /** Newer wins; at the same time, the smaller accuracy radius wins. */
    private static boolean isBetter(Location candidate, Location best) {
        if (best == null) {
            return true;
        }
        if (candidate.getTime() != best.getTime()) {
            return candidate.getTime() > best.getTime();
        }
        if (!candidate.hasAccuracy()) {
            return false;
        }
        return !best.hasAccuracy() || candidate.getAccuracy() < best.getAccuracy();
    }

    @SuppressWarnings("deprecation")
    private String lookUpAddress(double latitude, double longitude) {
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            return describe(found.get(0));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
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
        List<String> parts = new ArrayList<>();
        parts.add(address.getCountryName());
        parts.add(address.getAdminArea());
        parts.add(address.getSubAdminArea());
        parts.add(address.getLocality());
        parts.add(address.getSubLocality());
        parts.add(address.getThoroughfare());
        parts.add(address.getSubThoroughfare());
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
