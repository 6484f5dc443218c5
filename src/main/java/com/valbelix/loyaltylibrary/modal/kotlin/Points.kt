/*
 * Holds total, redeemed, balance and lapsed points as strings; nothing here relates the four
 * values.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class Points {
    var total: String? = null
    var redeemed: String? = null
    var balance: String? = null
    var lapsed: String? = null
}
