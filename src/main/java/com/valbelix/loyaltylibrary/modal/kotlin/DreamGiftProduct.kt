/*
 * Describes a gift product by code, name and points, the points kept as text.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class DreamGiftProduct {
    var productCode: String? = null
    var productName: String? = null
    var productPoints: String? = null
}
