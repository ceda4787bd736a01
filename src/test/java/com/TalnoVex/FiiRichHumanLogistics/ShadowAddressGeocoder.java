package com.TalnoVex.FiiRichHumanLogistics;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for tests that locate (the Baidu stand-ins ask android.location.Geocoder
 * for an address): every point is at {@link #ADDRESS}. Robolectric's own shadow keeps an address
 * per Geocoder object, and the stand-ins make their own. Use with @Config(shadows = ...).
 */
@Implements(Geocoder.class)
public class ShadowAddressGeocoder {

    public static final String ADDRESS = "深圳市龙华区富瑞物流园";

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, ADDRESS);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
