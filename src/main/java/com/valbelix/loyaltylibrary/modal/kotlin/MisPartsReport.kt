/*
 * Holds one mechanic's parts-scan report: scan totals and moving averages over 4- and 8-week
 * windows, a growth figure, the window start and current dates as text, and a Status.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import com.valbelix.loyaltylibrary.modal.Status

class MisPartsReport {
    var mechanicID: String? = null
    var mechanicName: String? = null
    var pilotTag: String? = null
    var totalPartsScannedIn8Weeks = 0
    var totalPartsScannedIn4Weeks = 0
    var movingAveragePartIn4Weeks = 0
    var movingAveragePartIn8Weeks = 0
    var pointsGrowth = 0
    var currentDate: String? = null
    var fromDate4week: String? = null
    var fromDate8week: String? = null
    var status: Status? = null
}
