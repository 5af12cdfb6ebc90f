// Stand-in for Google Maps' GoogleMap (a renderer, not rebuilt here): keeps the markers added, the
// style set and the last camera update, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    final List<Marker> markers = new ArrayList<>();
    JSONArray style;
    CameraUpdate camera;

    /** Returns whether the style is a JSON array, as a map style must be. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            style = new JSONArray(options.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
