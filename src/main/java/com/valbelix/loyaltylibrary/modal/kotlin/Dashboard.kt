/*
 * Mutable holder for dashboard counts, part-wise and state-wise lists, and an app version.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import java.util.ArrayList

class Dashboard {
    /**
     * The counts default to 0, not null.
     */
    var activeCount: Int = 0
    var inActiveCount: Int = 0
    var partWiseData: ArrayList<PartWise>? = null
    var stateWiseData: List<StateWise>? = null
    var appVersion: String? = null
}
