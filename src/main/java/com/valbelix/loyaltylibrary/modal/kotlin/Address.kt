package com.valbelix.loyaltylibrary.modal.kotlin

/**
 * A geocoded address; joinAddress joins its parts, a missing part printing as "null".
 */
class Address {
    var joinAddress: String = ""
}
