/*
 * Wraps a single nullable tagType string.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class TagType {
    var tagType: String? = null
}
