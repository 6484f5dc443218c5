// Stand-in for Google Maps' OnMapReadyCallback (the served Maps is AndroidX-based): given the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
