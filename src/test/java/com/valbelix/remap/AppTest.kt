package com.valbelix.remap

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.constants.Constants
import com.valbelix.remap.util.PrefUtil
import io.paperdb.Paper
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer

/**
 * Runs the app under Robolectric against a fresh stub server for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer.start(0)
        System.setProperty("remap.server", server.url())
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Idles the main looper until the condition holds: HTTP answers arrive from other threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Every text shown in the newest dialog, joined. */
    fun dialogText(): String {
        val texts = ArrayList<String>()
        fun collect(view: View) {
            if (view is TextView) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        return texts.joinToString("\n")
    }

    /** The activity that the given one started last. */
    fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Stores the user as the sign-in does, so that the app starts signed in. */
    fun signIn(userId: String, password: String) {
        val user = RestAPI.service(userId, password).getUser().execute().body()!!
        user.password = password
        Paper.book().write(Constants.KEY_USER, user)
        PrefUtil(RuntimeEnvironment.getApplication()).setIsLoggedIn(true)
    }
}
