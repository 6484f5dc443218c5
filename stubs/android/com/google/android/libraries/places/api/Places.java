// Stand-in for the Places SDK's Places (no registry serves it): remembers that it was initialised; the place search is AutocompleteActivity.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {}

    public static boolean isInitialized() { return initialized; }

    public static void initialize(Context context, String apiKey) { initialized = true; }

    /** The stand-in has no client to make: places come back as AutocompleteActivity's result. */
    public static void createClient(Context context) {}
}
