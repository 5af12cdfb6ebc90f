// Stand-in for Google Maps' BitmapDescriptor: a marker's icon, here its hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
