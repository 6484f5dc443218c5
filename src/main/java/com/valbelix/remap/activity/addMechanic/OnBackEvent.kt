package com.valbelix.remap.activity.addMechanic

/**
 * Back hooks of the add-retailer steps. Default empty bodies let each step override only its own.
 */
interface OnBackEvent {
    fun onBackClickedAddressFragment() {}
    fun onBackClickedInResAddFragment() {}
    fun onBackClickedOutletFragment() {}
    fun onBackClickedOtherFragment() {}
}
