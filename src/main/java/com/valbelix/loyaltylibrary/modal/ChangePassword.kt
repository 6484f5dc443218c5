/*
 * Carries a user name with the current and the new password, each nullable.
 */
package com.valbelix.loyaltylibrary.modal

class ChangePassword {
    var currentPassword: String? = null
    var newPassword: String? = null
    var userName: String? = null
}
