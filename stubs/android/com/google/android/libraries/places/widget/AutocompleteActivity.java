// Stand-in for the Places SDK's AutocompleteActivity (no registry serves it): there is no place service, so it finds nothing; the host supplies its result (see Autocomplete's extras).
package com.google.android.libraries.places.widget;

import android.app.Activity;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER;
}
