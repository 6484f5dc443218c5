/*
 * Formats the current time with a caller-supplied pattern in the default locale, returning an
 * empty string if the pattern is rejected.
 */
package com.valbelix.loyaltylibrary.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {

    fun getByFormat(format: String): String {

        try {
            return SimpleDateFormat(format).format(Date())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

}
