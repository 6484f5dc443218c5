// Stand-in for Google Maps' MapsInitializer (the served Maps is AndroidX-based): the stand-in map needs no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    public static void initialize(Context context) {}
}
