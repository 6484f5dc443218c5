/*
 * Pairs a remark text with the login and mechanic user ids; the text starts empty.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class Remarks {

    var loginUserID:Long? = null
    var mechanicUserID:Long? = null
    var remarks: String? = ""
}
