/*
 * Holds one mechanic's points report: point totals and moving averages over 4- and 8-week windows,
 * a growth figure, the dates as text, and a Status.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import com.valbelix.loyaltylibrary.modal.Status

class MisPointReport {
    var mechanicID: String? = null
    var mechanicName: String? = null
    var pilotTag: String? = null
    var totalPointsIn8Weeks = 0
    var totalPointsIn4Weeks = 0
    var movingAverageIn4Weeks = 0
    var movingAverageIn8Weeks = 0
    var pointsGrowth = 0
    var currentDate: String? = null
    var fromDate4week: String? = null
    var fromDate8week: String? = null
    var status: Status? = null
}
