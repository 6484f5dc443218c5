/*
 * Groups a list of barcode strings with the User reporting them and a reportedThrough text.
 */
package com.valbelix.loyaltylibrary.modal

import com.valbelix.loyaltylibrary.modal.kotlin.User

class CaptureSale {
    var barcodes: List<String>? = null
    var user: User? = null
    var reportedThrough: String? = null
}
