package com.valbelix.loyaltylibrary.modal

/**
 * One redemption of a user's points: the gift, the points it took, when and its status.
 */
class RedemptionDetail {
    var productName: String? = null
    var points: String? = null
    var redemptionDate: String? = null
    var status: String? = null
}
