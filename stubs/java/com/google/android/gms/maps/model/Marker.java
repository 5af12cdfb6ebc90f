// Stand-in for Google Maps' Marker: a marker's position, title and icon.
package com.google.android.gms.maps.model;

public class Marker {
    private LatLng position;
    final String title;
    final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
