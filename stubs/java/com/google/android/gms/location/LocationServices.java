// Stand-in for Google Play services' LocationServices: the fused provider needs Play services on a
// device; this one hands on to the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
