package com.valbelix.loyaltylibrary.modal.kotlin

/**
 * A server answer whose code is a number (200).
 */
class Status1 {
    var code: Int = 0
    var message: String? = null
}
