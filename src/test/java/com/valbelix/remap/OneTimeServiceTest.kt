/*
 * Robolectric tests of the one-time-service form that a mechanic whose ots is 0 must complete. The
 * main test sets the user's fields and the config on the test server, fills the form, and submits
 * it. It then checks the uploaded file names, the saved type and location, and that ots becomes 1
 * on the server and in the Paper store, so the splash later routes to the mechanic home. The other
 * two tests check that Next reports missing inputs one at a time, in a fixed order, and uploads
 * nothing while any is missing. A photo can only be taken once camera() has granted the permission
 * and registered a camera app.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.activity.OneTimeServiceActivity
import com.valbelix.remap.activity.SplashActivity
import com.valbelix.remap.constants.Constants
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class OneTimeServiceTest : AppTest() {

    /** Gives the device a camera app and the camera permission. */
    private fun camera() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Both the permission and this resolver are needed for a slot tap to start the capture
        // intent. The main test checks the case without them before it calls camera().
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Capture" } })
    }

    /** Opens the screen as the mechanic whose ots is 0 and waits for the user to load. */
    private fun open(): OneTimeServiceActivity {
        signIn("9876500011", "500011")
        // setup() drives the activity through create, start and resume, so the user load begins
        // here. That is why the error toast in the second test can appear without any further
        // step.
        val ots = Robolectric.buildActivity(OneTimeServiceActivity::class.java).setup().get()
        waitFor { ots.findViewById<Spinner>(R.id.spMechanicType).adapter != null }
        return ots
    }

    /** Taps the photo slot and answers the camera with a thumbnail in "data". */
    private fun photo(ots: Activity, slot: Int) {
        ots.findViewById<View>(slot).performClick()
        // The shadow hands out each recorded start only once. A later call gives the next start or
        // null, which the main test relies on with its safe calls.
        val request = shadowOf(ots).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The request code is found from the recorded intent, so the result goes to the handler of
        // the slot that was just tapped.
        shadowOf(ots).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun oneTimeServiceUploadsThePhotosAndOpensTheMechanicHome() {
        // These values are set before open() so the screen shows them already filled in. The
        // inside photo is never retaken, so it comes back unchanged as inside.jpg in the final
        // check.
        server.user("9876500011").addProperty("shopInsidePhoto", "inside.jpg")
        server.user("9876500011").addProperty("tagType", "Road-side Mechanic")
        // The test expects this config version to bring up the update toast that names "9.0".
        server.state().getAsJsonObject("config").addProperty("appVersion", "9.0")
        // The place name and latitude given here are the ones the test later reads back as
        // geoAddress and latitude on the server user.
        fixAt(18.559, 73.7868, "Baner")
        val ots = open()
        assertEquals(ots.getString(R.string.app_update_available, "9.0"), ShadowToast.getTextOfLatestToast())
        val type = ots.findViewById<Spinner>(R.id.spMechanicType)
        assertEquals(listOf("Select", "Bullet Mechanic", "Multi-brand Mechanic", "Road-side Mechanic"),
                (0 until type.count).map { type.getItemAtPosition(it) })
        assertEquals("Road-side Mechanic", type.selectedItem)
        assertEquals("inside.jpg", ots.findViewById<TextView>(R.id.tvGarageInsidePhoto).text.toString())

        // The inside slot already holds a photo from the server, and a tap on it is expected to
        // open a dialog rather than the camera.
        ots.findViewById<View>(R.id.llUploadGarageInsidePhoto).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Before camera() has run, this tap only asks for the camera permission, and no capture
        // intent is started.
        ots.findViewById<View>(R.id.llUploadMechanicPhoto).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(ots).lastRequestedPermission.requestedPermissions[0])
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(ots).nextStartedActivityForResult?.intent?.action)

        camera()
        // Each slot is photographed in turn. The expected names number the photos per kind, so the
        // front and back of the address proof become address_proof_1 and address_proof_2.
        for (slot in listOf(R.id.llUploadMechanicPhoto, R.id.llUploadGarageFrontPhoto, R.id.llUploadAddressFrontPhoto,
                R.id.llUploadAddressBackPhoto)) photo(ots, slot)
        assertTrue(ots.findViewById<TextView>(R.id.tvMechanicPhoto).text.endsWith(".jpg"))
        // Index 2 in the list checked above is "Multi-brand Mechanic". This replaces the prefilled
        // "Road-side Mechanic", and it is the value the server must hold afterwards.
        type.setSelection(2, false)
        ots.findViewById<View>(R.id.btnNext).performClick()
        // The submit does not end synchronously, so the test polls until the screen finishes
        // before reading where it went.
        waitFor { ots.isFinishing }
        assertEquals(MechanicDashboardActivity::class.java.name, started(ots))

        val user = server.user("9876500011")
        assertEquals(listOf("profile_1.jpg", "shop_1.jpg", "inside.jpg", "address_proof_1.jpg", "address_proof_2.jpg"),
                listOf("photo", "shopPhoto", "shopInsidePhoto", "addressProofPhoto", "addressProofPhoto2").map { user[it].asString })
        assertNotNull(server.file("address_proof_2.jpg"))
        assertEquals("Multi-brand Mechanic", user["tagType"].asString)
        assertTrue(user["geoAddress"].asString.startsWith("Baner"))
        assertEquals("18.559", user["latitude"].asString)
        // ots must be 1 both on the server and in the cached user. With that value the splash
        // opened below goes to the mechanic home instead of back to this form.
        assertEquals(1, RestAPI.service("9876500011", "500011").getUser().execute().body()!!.ots)
        assertEquals(1, Paper.book().read<User>(Constants.KEY_USER)?.ots)

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Runs the main-looper work due within three seconds, which includes the splash's routing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MechanicDashboardActivity::class.java.name, started(splash))
    }

    @Test
    fun nextAfterTheUserFailedToLoadAsksForThePhoto() {
        signIn("9876500011", "500011")
        // Stopping the server after sign-in makes the user load fail, which the screen reports
        // with the error toast.
        server.stop()
        val ots = Robolectric.buildActivity(OneTimeServiceActivity::class.java).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == ots.getString(R.string.error_problem_occured) }
        ots.findViewById<View>(R.id.btnNext).performClick()
        // Even with no user loaded, Next still runs its checks and asks for the first missing
        // input, the mechanic photo.
        assertEquals(ots.getString(R.string.upload_mechanic_photo), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nextAsksForEachMissingPhotoAndTheTypeInOrder() {
        camera()
        val locationManager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        // With both providers off, the screen is expected to show the location-disabled dialog
        // when it opens.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val ots = open()
        assertTrue(ots.getString(R.string.location_is_disabled) in dialogText())
        val type = ots.findViewById<Spinner>(R.id.spMechanicType)
        // The pairs follow the order in which Next reports what is missing. Each action supplies
        // only that input, so the next tap reports the following one; index 1 picks "Bullet
        // Mechanic". The last action supplies nothing, so the form never becomes complete.
        val steps = listOf<Pair<Int, () -> Unit>>(
                R.string.upload_mechanic_photo to { photo(ots, R.id.llUploadMechanicPhoto) },
                R.string.select_mechanic_type to { type.setSelection(1, false) },
                R.string.upload_garage_front_photo to { photo(ots, R.id.llUploadGarageFrontPhoto) },
                R.string.upload_garaga_inside_photo to { photo(ots, R.id.llUploadGarageInsidePhoto) },
                R.string.upload_address_front to { photo(ots, R.id.llUploadAddressFrontPhoto) },
                R.string.upload_address_back to {})
        for ((message, fix) in steps) {
            ots.findViewById<View>(R.id.btnNext).performClick()
            assertEquals(ots.getString(message), ShadowToast.getTextOfLatestToast())
            fix()
        }
        // Once the pending work has run, an empty upload list and ots still 0 show that an
        // incomplete form sends nothing.
        shadowOf(getMainLooper()).idle()
        assertEquals(0, server.state().getAsJsonArray("uploads").size())
        assertEquals(0, server.user("9876500011")["ots"].asInt)
    }
}
