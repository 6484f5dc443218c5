/*
 * Holds the visited id with check-in and checkout coordinates, as nullable Floats, and the
 * matching address texts.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class Visit {
    var visitTo: Long? = null
    var latitude: Float? = null
    var longitude: Float? = null
    var address: String? = null
    var checkoutLatitude: Float? = null
    var checkoutLongitude: Float? = null
    var checkoutAddress: String? = null
}
