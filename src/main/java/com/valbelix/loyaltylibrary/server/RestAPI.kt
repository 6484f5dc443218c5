/*
 * Creates APIService instances on API_URL through ServiceGenerator, with optional credentials
 * given directly or taken from a User's userId and password.
 */
package com.valbelix.loyaltylibrary.server

import com.valbelix.loyaltylibrary.modal.kotlin.User

object RestAPI {

    fun service(user: User): APIService {
        return service(user.userId, user.password)
    }

    fun service(username: String? = null, password: String? = null): APIService {
        return ServiceGenerator.createService(APIService::class.java, APIService.API_URL, username, password)
    }

}
