/*
 * Mutable holder for two mobile numbers and a retailer code, all starting null.
 */
package com.valbelix.loyaltylibrary.modal

class ValidateMobileNumber {
    var mobileNo1: String? = null
    var mobileNo2: String? = null
    var retailerCode: String? = null
}
