/*
 * Holds one part number's points and transaction count, all as non-null strings.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class PartWise(
    var partNumber: String,
    var points: String,
    var transactionCount: String
)
