// Stand-in for Google Maps' UiSettings (the served Maps is AndroidX-based): keeps the map's control settings; no controls are drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
