// Stand-in for the notbytes barcode reader's activity (no registry serves it): there is no camera, so it scans nothing; the host supplies its result (a Barcode under KEY_CAPTURED_BARCODE).
package com.notbytes.barcode_reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BarcodeReaderActivity extends Activity {
    public static final String KEY_CAPTURED_BARCODE = "key_captured_barcode";
    private static final String KEY_AUTO_FOCUS = "key_auto_focus";
    private static final String KEY_USE_FLASH = "key_use_flash";

    public static Intent getLaunchIntent(Context context, boolean autoFocus, boolean useFlash) {
        return new Intent(context, BarcodeReaderActivity.class)
                .putExtra(KEY_AUTO_FOCUS, autoFocus)
                .putExtra(KEY_USE_FLASH, useFlash);
    }
}
