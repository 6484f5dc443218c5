// Stand-in for the Places SDK's Autocomplete (no registry serves it): the search's launch intent, and the place or error status in its result.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {
    /** Result extras: the chosen Place (RESULT_OK), or the Status (AutocompleteActivity.RESULT_ERROR). */
    public static final String EXTRA_PLACE = "places_place";
    public static final String EXTRA_STATUS = "places_status";
    static final String EXTRA_MODE = "places_mode";
    static final String EXTRA_FIELDS = "places_fields";

    private Autocomplete() {}

    public static Place getPlaceFromIntent(Intent intent) { return intent.getParcelableExtra(EXTRA_PLACE); }

    public static Status getStatusFromIntent(Intent intent) { return intent.getParcelableExtra(EXTRA_STATUS); }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class)
                    .putExtra(EXTRA_MODE, mode)
                    .putExtra(EXTRA_FIELDS, new ArrayList<>(fields));
        }
    }
}
