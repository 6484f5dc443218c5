// Stand-in for SquareCamera's CameraActivity (no registry serves the library): there is no camera, so it takes no photo; the host supplies its result (the photo's Uri as the result data).
package com.desmond.squarecamera;

import android.app.Activity;

public class CameraActivity extends Activity {
}
