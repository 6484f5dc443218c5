/*
 * Pairs a nullable state id with that state's name.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class StateMaster {
    var id: Long? = null
    var name: String? = null
}
