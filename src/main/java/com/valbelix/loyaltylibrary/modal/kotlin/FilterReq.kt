package com.valbelix.loyaltylibrary.modal.kotlin

import java.io.Serializable

/**
 * The filter of the dashboard and the lists; travels as the "FILTER" extra.
 */
class FilterReq : Serializable {
    var loginUserId: Long? = null
    var loginUserType: String? = null
    var userType: String? = null
    var userId: Long? = null
    var latitude: String? = null
    var longitude: String? = null
    var active: Int? = null
    var year: String? = null
}
