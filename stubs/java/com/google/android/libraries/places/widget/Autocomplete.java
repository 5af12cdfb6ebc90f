// Stand-in for Google's Places SDK Autocomplete: the Intent for Google's autocomplete screen (not
// here), and the place or status read back from the Intent such a screen returns, under the
// extras named below.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {
    public static final String ACTION = "com.google.android.libraries.places.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode", EXTRA_FIELDS = "fields";
    public static final String EXTRA_ADDRESS = "address", EXTRA_LATITUDE = "latitude",
            EXTRA_LONGITUDE = "longitude", EXTRA_STATUS_MESSAGE = "status_message";

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ADDRESS), new LatLng(
                intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            String[] names = new String[fields.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = fields.get(i).name();
            }
            // The real builder targets the SDK's own autocomplete activity and needs Places
            // initialized first. This one only sets an action, with the mode and field names as
            // extras.
            return new Intent(ACTION).putExtra(EXTRA_MODE, mode.name()).putExtra(EXTRA_FIELDS, names);
        }
    }
}
