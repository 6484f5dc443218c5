/*
 * Mutable holder for a coupon value and its scanned field, both starting null.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class Coupon {
    var coupon: String? = null
    var scanned: String? = null
}
