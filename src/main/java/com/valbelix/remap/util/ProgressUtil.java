/*
 * Keeps one shared progress dialog in a static field so any screen can show or dismiss it, and
 * builds simple one-button alert dialogs. Each show overload creates a new dialog only when none
 * is currently showing, so repeated calls never stack dialogs; stop and the alert's OK button both
 * dismiss the same shared instance.
 */
package com.valbelix.remap.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.valbelix.remap.R;

public class ProgressUtil {
    /**
     * Shared by all methods and still set after dismissal, which is why callers test isShowing and
     * not just null.
     */
    private static ProgressDialog progressDialog = null;

    public static void show(Context context, CharSequence title, CharSequence message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, title, message);
        }
    }

    public static void show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, title, message, indeterminate);
        }
    }

    public static void show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(context, title, message, indeterminate, cancelable);
        }
    }

    public static void show(Context context) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            // The no-argument form shows an indeterminate spinner with no title and the loading
            // text from string resources.
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait_loading), true);
        }
    }

    public static void stop() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        }

        return false;
    }


    /**
     * Pressing OK also closes any progress dialog still open, then finishes the activity when
     * finishActivity is true; an exception while building or showing the alert is caught and the
     * method returns without a dialog.
     */
    public static void showDialogMessageOK(final Activity activity, String title, String message, boolean finishActivity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNeutralButton("Ok", (dialog, which) -> {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                if (finishActivity) {
                    activity.finish();
                }
            });

            builder.create().show();
        } catch (Exception e) {
        }
    }

}
