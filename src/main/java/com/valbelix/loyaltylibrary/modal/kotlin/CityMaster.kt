/*
 * Places a city under a state and a district by their nullable ids.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class CityMaster {
    var id: Long? = null
    var stateId: Long? = null
    var districtId: Long? = null
    var cityName: String? = null
}
