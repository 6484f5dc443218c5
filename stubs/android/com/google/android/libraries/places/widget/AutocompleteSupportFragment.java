// Stand-in for the Places SDK's AutocompleteSupportFragment (no registry serves it): a support-library search box that opens the place search and reports its result.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private static final int REQUEST_SEARCH = 1;
    private List<Place.Field> placeFields;
    private PlaceSelectionListener listener;

    public void setPlaceFields(List<Place.Field> fields) { placeFields = fields; }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) { this.listener = listener; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView searchBox = new TextView(inflater.getContext());
        searchBox.setHint("Search");
        searchBox.setOnClickListener(v -> startActivityForResult(
                new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, placeFields).build(getContext()), REQUEST_SEARCH));
        return searchBox;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SEARCH || data == null || listener == null) return;
        // After a choice this stub's box still shows its hint, whereas the Places SDK fragment
        // shows the chosen place's name.
        if (resultCode == Activity.RESULT_OK) listener.onPlaceSelected(Autocomplete.getPlaceFromIntent(data));
        else if (resultCode == AutocompleteActivity.RESULT_ERROR) listener.onError(Autocomplete.getStatusFromIntent(data));
    }
}
