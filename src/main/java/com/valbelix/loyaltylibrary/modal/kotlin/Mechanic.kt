/*
 * Holds one mechanic's identity, contact details, garage location, hierarchy ids and names, and
 * point total as mutable text. It implements Serializable, so a whole record can be written with
 * Java serialization.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import java.io.Serializable

/**
 * Every constructor argument is a nullable String except latitude, which must be non-null.
 */
class Mechanic(
    var id: String?,
    var geoAddress: String?,
    var longitude: String?,
    var latitude: String,
    var roName: String?,
    var asmName: String?,
    var disName: String?,
    var photo: String?,
    var name: String?,
    var mobileNo: String?,
    var mobileNo2: String?,
    var garageName: String?,
    var state: String?,
    var district: String?,
    var city: String?,
    var address: String?,
    var totalPoints: String?,
    var roId: String?,
    var disId: String?,
    var aoId: String?,
    var visitUid: String?
) : Serializable
