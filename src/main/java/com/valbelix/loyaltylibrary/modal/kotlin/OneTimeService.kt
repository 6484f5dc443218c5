/*
 * Holds a user's one-time shop record: photos, coordinates and address as text, plus a tag type.
 * It is Serializable; intUserId starts at 0 and every other field starts null.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import java.io.Serializable

class OneTimeService : Serializable {
    var intUserId: Long = 0
    var strPhoto: String? = null
    var shopPhoto: String? = null
    var shopLat: String? = null
    var shopLng: String? = null
    var shopAddress: String? = null
    var shopProofPhoto1: String? = null
    var shopProofPhoto2: String? = null
    var shopInsidePhoto: String? = null
    var tagType: String? = null

    constructor()

}
