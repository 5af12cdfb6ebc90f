/*
 * Robolectric shadow of Geocoder for reverse lookups. Each call returns a one-element list holding
 * an English address at the asked coordinates with a fixed first line, so location tests get a
 * known place name offline.
 */
package com.project.verbosetech.bustracker;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A geocoder that names every position "Elm Avenue 5".
 */
@Implements(Geocoder.class)
public class GeocoderShadow {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setAddressLine(0, "Elm Avenue 5");
        return Collections.singletonList(address);
    }
}
