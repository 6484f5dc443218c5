/*
 * Checks that getUser on a RestAPI service returns the user for the right password and gives no
 * body for a wrong one.
 */
package com.valbelix.remap

import com.valbelix.loyaltylibrary.server.RestAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RestAPITest : AppTest() {

    @Test
    fun getUserChecksTheCredentials() {
        val user = RestAPI.service("dis.pune", "500008").getUser().execute().body()!!
        assertEquals("DIS", user.userType)
        assertNull(RestAPI.service("dis.pune", "wrong").getUser().execute().body())
    }
}
