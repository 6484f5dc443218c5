// Stand-in for the Places SDK's AutocompleteActivityMode (no registry serves it): how the place search is shown.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
