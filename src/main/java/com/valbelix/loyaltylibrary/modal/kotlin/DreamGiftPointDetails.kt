/*
 * Mutable holder for point figures and a message; every value, the numeric-looking ones included,
 * is a nullable String.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class DreamGiftPointDetails {
    var duePoints: String? = null
    var dreamMessage: String? = null
    var dreamGiftPoints: String? = null
    var pointsEarnedIn3months: String? = null
    var pointBalanceToday: String? = null
    var monthAvgPoints: String? = null
}
