/*
 * Optional back-navigation callbacks, one per registration step, each a no-op by default.
 */
package com.valbelix.remap.activity.mechanicRegistration

interface BackStackHandler {
    fun inResidenceFragment() {}
    fun inGarageFragment() {}
    fun inStoreFragment() {}
    fun inPhotosFragment() {}
}
