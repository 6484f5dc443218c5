package com.valbelix.loyaltylibrary.modal

/**
 * A server answer; code is text ("200", "400").
 */
class Status {
    var code: String? = null
    var message: String? = null
}
