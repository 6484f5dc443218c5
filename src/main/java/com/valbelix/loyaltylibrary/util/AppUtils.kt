/*
 * Holds stateless helpers that map a language display name to a two-letter code, check for an
 * active connection, and look up a string's index in a string-array resource.
 */
package com.valbelix.loyaltylibrary.util

import android.content.Context
import android.net.ConnectivityManager

object  AppUtils {

    /**
     * Matching is exact and case-sensitive, so "english" or any unlisted name returns null.
     */
    fun getLanguageCode(language:String):String?{
        return when(language){

            "English"->"en"
            "Hindi"->"hi"
            "Bengali"->"bn"
            "Telugu"->"te"
            "Marathi"->"mr"
            "Tamil"->"ta"
            "Gujarati"->"gu"
            "Kannada"->"kn"
            "Oriya"->"or"
            "Assamese"->"as"
            else->null
        }
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, and that case yields false.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Returns the index of the first case-insensitive match, or -1 if none is found. For example,
     * "hindi" in the array [English, Hindi] gives 1.
     */
    fun getPosition(context: Context, resArray: Int, value: String): Int {
        val arrayList = context.resources.getStringArray(resArray)

        for (i in arrayList.indices) {
            if (arrayList[i].equals(value, ignoreCase = true)) {
                return i
            }
        }
        return -1
    }
}
