/*
 * Callbacks for check-in, check-out, location updates and redemption per Mechanic, each a no-op by
 * default.
 */
package com.valbelix.remap.fragment

import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic

interface HomeView {
    fun checkInUser(mechanic: Mechanic) {

    }

    fun checkOut(mechanic: Mechanic) {

    }

    fun updateGeoLocation(mechanic: Mechanic) {

    }

    fun openRedemptionScreen(mechanic: Mechanic) {

    }
}
