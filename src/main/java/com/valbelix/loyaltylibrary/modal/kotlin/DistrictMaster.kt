/*
 * Mutable holder for a district's id, state id and name, all nullable.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class DistrictMaster {
    var id: Long? = null
    var stateId: Long? = null
    var name: String? = null
}
