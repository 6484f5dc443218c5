/*
 * Supplies the contents of map marker info windows, showing the marker's title and snippet in a
 * custom layout.
 */
package com.valbelix.remap.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.valbelix.remap.R;

public class PopUpAdapter implements GoogleMap.InfoWindowAdapter {

    @BindView(R.id.title) TextView tvTitle;
    @BindView(R.id.snippet) TextView tvSnippet;

    private View popup = null;
    private LayoutInflater inflater = null;

    public PopUpAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default window frame, so the map then asks
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The layout is inflated and bound only on the first call; later markers reuse the same
        // view with new text.
        if (popup == null) {
            popup = inflater.inflate(R.layout.popup, null);
            ButterKnife.bind(this, popup);
        }

        tvTitle.setText(marker.getTitle());
        tvSnippet.setText(marker.getSnippet());

        return (popup);
    }
}
