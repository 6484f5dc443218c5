// Stand-in for Google Maps' Marker (the served Maps is AndroidX-based): a marker kept by the map until removed; none is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private final MarkerOptions options;

    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }

    public void remove() { map.remove(this); }
}
