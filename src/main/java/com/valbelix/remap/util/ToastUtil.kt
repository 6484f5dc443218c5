/*
 * Shows long-duration Toasts and Snackbars from either text or a string resource id. The Toast
 * overloads do nothing when the context is null, or the text is null, while the Snackbar overloads
 * need a non-null view.
 */
package com.valbelix.remap.util

import android.content.Context
import android.support.design.widget.Snackbar
import android.view.View
import android.widget.Toast

/**
 * Util class for show Toast and SnackBar
 */
object ToastUtil {

    fun showToastmsg(context: Context?, msg: String?) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Here msg is read as a string resource id, not as a number to display.
     */
    fun showToastmsg(context: Context?, msg: Int) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }

    fun showSnack(view: View, msg: String) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
    }

    fun showSnack(view: View, msg: Int) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show()
    }

}
