package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import java.util.Locale

/**
 * Runs the app under Robolectric against a fresh stub server for each test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppTest.FixedGeocoder::class])
abstract class AppTest {

    /** The device's geocoder names every place by the address that fixAt gave. */
    @Implements(Geocoder::class)
    class FixedGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = listOfNotNull(fixedAddress)
    }

    companion object {
        var fixedAddress: Address? = null
    }

    lateinit var server: StubServer

    @Before
    fun startServer() {
        fixedAddress = null
        server = StubServer.start(0)
        System.setProperty("remap.server", server.url())
    }

    @After
    fun stopServer() {
        // Runs what taps left queued, such as ButterKnife's re-enabling of clicks, which outlives the test.
        shadowOf(getMainLooper()).idle()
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

    /** Gives the device a location fix at lat, lng, which the geocoder names address. */
    fun fixAt(lat: Double, lng: Double, address: String) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        fixedAddress = Address(Locale.getDefault()).apply { featureName = address; latitude = lat; longitude = lng }
    }

    /** Stores the user as the sign-in does, so that the app starts signed in. */
    fun signIn(userId: String, password: String) {
        val user = RestAPI.service(userId, password).getUser().execute().body()!!
        user.password = password
        Paper.book().write(Constants.KEY_USER, user)
        PrefUtil(RuntimeEnvironment.getApplication()).setIsLoggedIn(true)
    }
}
