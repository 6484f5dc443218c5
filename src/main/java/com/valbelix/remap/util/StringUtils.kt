package com.valbelix.remap.util

import android.text.TextUtils
import java.util.LinkedList

object StringUtils {

    /**
     * Method to join the non-empty strings with ", ".
     * @param array Strings
     * @return String
     */
    fun join(vararg array: String): String {
        val words = LinkedList<String>()
        for (s in array) if (!TextUtils.isEmpty(s)) words.add(s)
       // toString gives "[a, b]" and the regex strips the outer brackets, so join("a", "", "b")
       // returns "a, b" and no arguments return "".
       return words.toString().replace("(^\\[|\\]$)".toRegex(), "")
    }

}
