/*
 * Plain mutable holder of a barcode with its message, description, integer value and redeemed
 * points.
 */
package com.valbelix.loyaltylibrary.modal

class CaptureResponse {
    var barcode: String? = null
    var message: String? = null
    var desc: String? = null
    var value: Int = 0
    var pointsRedeemed: Double = 0.0
}
