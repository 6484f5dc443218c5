/*
 * Robolectric tests of where the app goes at start. The splash and the login screen each open the
 * login, the staff dashboard, the one-time-service form or the mechanic home, depending on who is
 * signed in and that user's ots value. splashOpens builds the splash, idles the main looper for
 * three seconds and returns the name of the activity it started. login fills in and submits the
 * login form. The last test covers a login answer that arrives after the screen was recreated, and
 * expects the new screen to stay open.
 */
package com.valbelix.remap

import android.os.Looper.getMainLooper
import android.widget.EditText
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.LoginActivity
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.activity.OneTimeServiceActivity
import com.valbelix.remap.activity.SplashActivity
import com.valbelix.remap.util.PrefUtil
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    private fun splashOpens(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        return started(splash)
    }

    @Test
    fun splashRoutesByUserAndOneTimeService() {
        // Before any signIn, the splash opens the login screen.
        assertEquals(LoginActivity::class.java.name, splashOpens())
        signIn("dis.pune", "500008")   // staff, no ots
        assertEquals(DashboardActivity::class.java.name, splashOpens())
        signIn("9876500011", "500011") // mechanic, ots 0
        assertEquals(OneTimeServiceActivity::class.java.name, splashOpens())
        signIn("9876500010", "500010") // mechanic, ots 1
        assertEquals(MechanicDashboardActivity::class.java.name, splashOpens())
        // With ots removed, the mechanic is still routed like one with ots 1, to the mechanic home
        // rather than the form.
        server.user("9876500010").remove("ots")
        signIn("9876500010", "500010") // mechanic, no ots
        assertEquals(MechanicDashboardActivity::class.java.name, splashOpens())
    }

    private fun login(userName: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUserName).setText(userName)
        login.findViewById<EditText>(R.id.etPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return login
    }

    @Test
    fun signInChecksFieldsAndCredentialsThenOpensTheHome() {
        var login = login("", "x")
        // An empty field puts its error on that EditText. The name is checked with a non-empty
        // password, and the password with a valid name, so each error is tested on its own.
        assertEquals(login.getString(R.string.error_enter_user_name), login.findViewById<EditText>(R.id.etUserName).error)
        login = login("dis.pune", "")
        assertEquals(login.getString(R.string.error_enter_password), login.findViewById<EditText>(R.id.etPassword).error)

        login = login("dis.pune", "wrong")
        // Any exception from dialogText counts as no text yet, so waitFor keeps polling until the
        // invalid-credentials message appears.
        waitFor { login.getString(R.string.error_invalid_credentails) in runCatching { dialogText() }.getOrDefault("") }
        // A wrong password leaves the user on the login screen, and no activity is started.
        assertNull(started(login))

        // Each home matches the user's kind: staff, a mechanic with ots 0, and a mechanic with ots
        // 1. Each password is read from the server user rather than written out.
        for ((user, home) in listOf("ao.pune" to DashboardActivity::class.java, "9876500011" to OneTimeServiceActivity::class.java,
                "9876500010" to MechanicDashboardActivity::class.java)) {
            login = login(user, server.user(user)["password"].asString)
            waitFor { login.isFinishing }
            assertEquals(home.name, started(login))
        }
        // This reads the signed-in state left by the last successful login in the loop.
        assertTrue(PrefUtil(login).isLoggedIn)
    }

    @Test
    fun aMechanicWithoutTheServiceFlagSignsInToTheHome() {
        server.user("9876500010").remove("ots")
        val login = login("9876500010", "500010")
        waitFor { login.isFinishing }
        assertEquals(MechanicDashboardActivity::class.java.name, started(login))
    }

    @Test
    fun aSignInAnsweredAfterTheScreenIsRebuiltIsLeftThere() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        controller.get().findViewById<EditText>(R.id.etUserName).setText("ao.pune")
        controller.get().findViewById<EditText>(R.id.etPassword).setText("300004")
        // The answer arrives once the screen has been rebuilt.
        synchronized(server) {
            controller.get().findViewById<android.view.View>(R.id.btnLogin).performClick()
            // recreate destroys the first LoginActivity and puts a new one in the controller. From
            // here on, controller.get() returns the rebuilt screen, which must not finish.
            controller.recreate()
        }
        // The progress indicator going away marks that the delayed answer has been handled.
        waitFor { !ProgressUtil.isShowing() }
        assertFalse(controller.get().isFinishing)
    }
}
