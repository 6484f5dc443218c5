/*
 * Runs the account flows under Robolectric: forgot password, language choice, change password and
 * sign out. Each test builds activities, drives them through views or menus, and idles the main
 * looper so posted work runs. It then checks the started activity, the toasts and dialogs, the
 * stored Paper and PrefUtil state and the test server's data. The default locale is put back after
 * every test because the language test changes it.
 */
package com.valbelix.remap

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.activity.ChangePasswordActivity
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.LoginActivity
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.activity.OneTimeServiceActivity
import com.valbelix.remap.activity.SplashActivity
import com.valbelix.remap.constants.Constants
import com.valbelix.remap.util.PrefUtil
import io.paperdb.Paper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

class AccountTest : AppTest() {

    /**
     * Read when the test instance is made. JUnit makes a new instance for each test method, so
     * this is the default at the start of that test.
     */
    private val defaultLocale = Locale.getDefault()

    @After
    fun restoreLocale() {
        Locale.setDefault(defaultLocale)
    }

    /**
     * True when the dialog text contains text. An exception from dialogText() counts as empty
     * text, so the check comes out false instead of failing the test.
     */
    private fun dialogShows(text: String) = text in runCatching { dialogText() }.getOrDefault("")

    @Test
    fun forgotPasswordSendsTheUserIdAndShowsTheAnswer() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val userName = login.findViewById<EditText>(R.id.etUserName)
        val forgot = login.findViewById<View>(R.id.actvForgotPswd)
        // With an empty user name, the click only sets the field's error text.
        forgot.performClick()
        assertEquals(login.getString(R.string.error_enter_user_name), userName.error)

        shadowOf(getMainLooper()).idle()
        userName.setText("9876500011")
        forgot.performClick()
        // The answer must mask all but the last four digits of the number, so 9876500011 appears
        // as ******0011.
        waitFor { dialogShows("mobile number ******0011") }

        // With the server stopped the same request fails, and the general error text must appear
        // instead.
        server.stop()
        forgot.performClick()
        waitFor { dialogShows(login.getString(R.string.error_problem_occured)) }
    }

    @Test
    fun languageIsStoredAppliedAndShownAgain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        // A fresh login screen starts no other activity.
        assertNull(started(login))

        // Selects index 1 without animation; the looper idle that follows lets the selection
        // handling run.
        login.findViewById<Spinner>(R.id.acSpinner).setSelection(1, false)
        shadowOf(getMainLooper()).idle()
        // The choice is stored in Paper as "Hindi" and applied as code "hi" to both the JVM
        // default and the activity's base configuration. The app then restarts at SplashActivity
        // while this screen finishes.
        assertEquals("Hindi", Paper.book().read<String>(Constants.KEY_LANGUAGE))
        assertEquals("hi", Locale.getDefault().language)
        assertEquals("hi", login.baseContext.resources.configuration.locales[0].language)
        assertEquals(SplashActivity::class.java.name, started(login))
        assertTrue(login.isFinishing)

        // A second login screen shows the stored Hindi as selected and, with that language already
        // applied, starts nothing.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        assertEquals("Hindi", again.findViewById<Spinner>(R.id.acSpinner).selectedItem)
        assertNull(started(again))
    }

    private fun submit(screen: Activity, current: String, new: String, confirm: String) {
        screen.findViewById<EditText>(R.id.et_current_password).setText(current)
        screen.findViewById<EditText>(R.id.et_new_password).setText(new)
        screen.findViewById<EditText>(R.id.et_confrim_password).setText(confirm)
        screen.findViewById<View>(R.id.btn_submit_password).performClick()
    }

    @Test
    fun changePasswordFromTheDrawerChangesItOnTheServerAndSignsOut() {
        // Signed in as dis.pune with password 500008 before the dashboard is built.
        signIn("dis.pune", "500008")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_change_password, 0)
        // The drawer item must start ChangePasswordActivity, and that same intent builds the
        // screen under test.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(ChangePasswordActivity::class.java.name, intent.component!!.className)

        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, intent).setup().get()
        submit(screen, "500008", "secret9", "secret9")
        waitFor { dialogShows("Please Log Out and Login Again") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        shadowOf(getMainLooper()).idle()

        // The app goes to login with the PrefUtil flag and the Paper user cleared. On the server
        // the old pair gets no user back and the new pair does.
        assertEquals(LoginActivity::class.java.name, started(screen))
        assertFalse(PrefUtil(screen).isLoggedIn)
        assertNull(Paper.book().read<User>(Constants.KEY_USER))
        assertNull(RestAPI.service("dis.pune", "500008").getUser().execute().body())
        assertNotNull(RestAPI.service("dis.pune", "secret9").getUser().execute().body())
    }

    @Test
    fun changePasswordChecksInOrder() {
        // Signs in as 9876500010 with 500010 and reaches the screen from
        // MechanicDashboardActivity's options menu.
        signIn("9876500010", "500010")
        val home = Robolectric.buildActivity(MechanicDashboardActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.menu_change_password)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // Each row is one submit and the toast it must raise, in the order the screen checks.
        // First the current password must be present and match. Then the new password must be
        // present and 6 digits, then the confirm password the same, then confirm must equal new,
        // and finally new must differ from current. For example, "12345" fails the 6-digit check.
        for ((fields, toast) in listOf(
                listOf("", "", "") to "Enter Current Password",
                listOf("500011", "", "") to "Current Password and Entered Password are not matched",
                listOf("500010", "", "") to "Enter New Password",
                listOf("500010", "12345", "") to "Enter 6 digit Password",
                listOf("500010", "123456", "") to "Enter Confirm Password",
                listOf("500010", "123456", "12345") to "Enter 6 digit Password",
                listOf("500010", "123456", "654321") to "New Password and Confirm Password are not matched",
                listOf("500010", "500010", "500010") to "New Password and Current Password are same")) {
            // Cleared so each row reads only the toast its own submit raised.
            ShadowToast.reset()
            submit(screen, fields[0], fields[1], fields[2])
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // The server still holds 500010 afterwards, so no rejected submit changed the password.
        shadowOf(getMainLooper()).idle()
        assertEquals("500010", server.user("9876500010")["password"].asString)
    }

    @Test
    fun signOutAndLogOutClearTheUserAndOpenTheLogin() {
        // One entry per home screen: the account, the activity it lands on, and its way out
        // (drawer item or options menu).
        val exits = listOf<Triple<String, Class<out Activity>, (Activity) -> Unit>>(
                Triple("dis.pune", DashboardActivity::class.java) { a ->
                    a.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_sign_out, 0)
                },
                Triple("9876500010", MechanicDashboardActivity::class.java) { a -> shadowOf(a).clickMenuItem(R.id.action_logout) },
                Triple("9876500011", OneTimeServiceActivity::class.java) { a -> shadowOf(a).clickMenuItem(R.id.action_logout) })
        for ((user, home, signOut) in exits) {
            // Each account signs in with the password the test server holds for it.
            signIn(user, server.user(user)["password"].asString)
            val activity = Robolectric.buildActivity(home).setup().get()
            signOut(activity)
            assertEquals(LoginActivity::class.java.name, started(activity))
            assertTrue(activity.isFinishing)
            assertFalse(PrefUtil(activity).isLoggedIn)
            assertNull(Paper.book().read<User>(Constants.KEY_USER))
        }
        // With nobody signed in, the splash must open the login once 3 seconds of looper time have
        // run.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(LoginActivity::class.java.name, started(splash))
    }
}
