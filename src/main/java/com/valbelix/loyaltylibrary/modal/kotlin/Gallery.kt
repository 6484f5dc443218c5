/*
 * Describes one media entry by screen, type, link and name, all nullable strings.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

class Gallery {
    var screen: String? = null
    var type: String? = null
    var link: String? = null
    var name: String? = null
}
