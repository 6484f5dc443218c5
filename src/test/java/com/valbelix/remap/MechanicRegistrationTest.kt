/*
 * Tests of the five-step mechanic registration: hierarchy and personal details, residence address,
 * garage address, store details, then photos and submit. openFromDrawer must run first in each
 * test, since it signs in, opens the screen through the staff drawer and sets screen and
 * controller. rotate swaps in the recreated instance, and held keeps server answers back until its
 * block ends, which lets tests deliver answers to a recreated screen. Spinner helpers wait for
 * server-fed lists before choosing; answers kept in CacheUtils.newMechanic let steps show again
 * after back presses and rotations.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.location.LocationManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.LoginActivity
import com.valbelix.remap.activity.OneTimeServiceActivity
import com.valbelix.remap.activity.mechanicRegistration.MechanicRegistrationActivity
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

class MechanicRegistrationTest : AppTest() {

    /**
     * Reassigned after each rotation, so every helper reaches the live instance and never the
     * destroyed one.
     */
    private lateinit var screen: MechanicRegistrationActivity
    private lateinit var controller: ActivityController<MechanicRegistrationActivity>
    /**
     * Getters read the application each time they are used.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Opens the registration from the signed-in staff user's drawer. */
    private fun openFromDrawer(userId: String, password: String) {
        signIn(userId, password)
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_mechanic_registration, 0)
        // Built from the intent the drawer started, so any extras it set reach the registration
        // screen.
        controller = Robolectric.buildActivity(MechanicRegistrationActivity::class.java, shadowOf(dashboard).nextStartedActivity).setup()
        screen = controller.get()
        // Lets work posted during setup run before the test touches the screen.
        idle()
    }

    /** Turns the device: the activity is built again, as on a rotation. */
    private fun rotate() {
        // recreate() destroys the old instance; screen is updated right away, because the old
        // reference would point at views that are gone.
        controller.recreate()
        screen = controller.get()
        idle()
    }

    /** Runs action while the server holds its answers back; they arrive only after it. */
    private fun held(action: () -> Unit) = synchronized(server) { action() }

    /**
     * idleFor moves the paused main looper's clock forward 100 ms, so posts delayed up to then
     * also run.
     */
    private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun text(id: Int) = app.getString(id)

    private fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) {
        screen.findViewById<View>(id).performClick()
        idle()
    }

    /** Clicks and answers the toast that this shows, if any. */
    private fun toastOf(id: Int): String? {
        // The reset makes sure an older toast is not mistaken for this click's; null means the
        // click showed none.
        ShadowToast.reset()
        click(id)
        return ShadowToast.getTextOfLatestToast()
    }

    private fun rows(spinner: Spinner) =
        (0 until spinner.adapter.count).map { (spinner.adapter.getView(it, null, spinner) as TextView).text.toString() }

    /** The row that the spinner shows. */
    private fun shown(id: Int) = screen.findViewById<Spinner>(id).let { rows(it)[it.selectedItemPosition] }

    /** Chooses the spinner row that shows label, once the server's list has arrived. */
    private fun choose(id: Int, label: String) {
        val spinner = screen.findViewById<Spinner>(id)
        waitFor { label in rows(spinner) }
        // The wait makes sure indexOf finds the label; choosing can trigger the next list's
        // request, as a zone does for its ASMs.
        spinner.setSelection(rows(spinner).indexOf(label), false)
        idle()
    }

    private fun pickDob() {
        click(R.id.ivDob)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun address(state: String, district: String) {
        // Called once for the residence and once for the garage step; the spinner exists only once
        // the address step is on screen.
        waitFor { screen.findViewById<View>(R.id.spState) != null }
        type(R.id.etAddress, "12 Shivaji Road")
        type(R.id.etLandMark, "Near bus stand")
        choose(R.id.spState, state)
        choose(R.id.spDistrict, district)
        // The city is typed the same as the district.
        type(R.id.etCity, district)
        type(R.id.etPinCode, "411001")
        click(R.id.btnNext)
    }

    private fun storeDetails() {
        // Answers yes to each of the four questions.
        for (id in listOf(R.id.rbYesExclusiveBullet, R.id.rbYesSpareStock, R.id.rbYesUCEBike, R.id.rbYesUCETraining)) {
            screen.findViewById<RadioButton>(id).isChecked = true
        }
        choose(R.id.spExperience, "1 to 3 years")
        choose(R.id.spBikeServicingPerDay, "6 to 10")
        choose(R.id.spOilConsumption, "50 to 100 litres")
        choose(R.id.spMechanicType, "Mechanic")
        click(R.id.btnNext)
    }

    /** Step one past the hierarchy, short of Next. */
    private fun personal(mobile: String) {
        type(R.id.etName, "Mahesh Pawar")
        type(R.id.etGarageName, "Pawar Motors")
        type(R.id.etMobileNo1, mobile)
        type(R.id.etEmailId, "mahesh@example.com")
        // The date of birth comes last, because step one checks its fields in the order the
        // first-step test walks through.
        pickDob()
    }

    /** Steps one (past the hierarchy) to four, up to the photos. */
    private fun toPhotos(mobile: String) {
        personal(mobile)
        click(R.id.btnNext)
        address("Maharashtra", "Pune")
        address("Karnataka", "Mysuru")
        storeDetails()
    }

    /** Answers the activity the screen started last with a photo file, as a gallery or camera does. */
    private fun answerWithPhoto() {
        // A real 20-by-20 JPEG is written, so the screen gets a decodable file behind the Uri.
        val file = File.createTempFile("photo", ".jpg")
        file.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // nextStartedActivityForResult hands out each recorded start only once, so each call
        // answers the latest unanswered request.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** Taps the photo row, chooses the gallery and answers with a photo. */
    private fun pickFromGallery(id: Int) {
        click(id)
        // Item 0 of the chooser dialog is the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().listView).performItemClick(0)
        idle()
        answerWithPhoto()
    }

    /** Gives the last step its five photos, the garage front one from the camera at a located place. */
    private fun allPhotos() {
        // Four photos come from the gallery; the garage front photo needs a location fix, the
        // network provider, the camera permission and an activity that handles
        // ACTION_IMAGE_CAPTURE.
        for (id in listOf(R.id.llMechanicPhoto, R.id.llGarageInsidePhoto, R.id.llAddressProof1, R.id.llAddressProof2)) pickFromGallery(id)
        fixAt(18.52, 73.85, "MG Road")
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera"; applicationInfo = ApplicationInfo() } }
        // Registers an activity for the capture intent, so it resolves when the screen starts the
        // camera.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        click(R.id.llGarageFrontPhoto)
        answerWithPhoto()
    }

    @Test
    fun registersAMechanicInFiveStepsWhoThenSignsIn() {
        openFromDrawer("ho.admin", "100001")
        // The hierarchy is chosen top-down; each list arrives only after the level above is
        // chosen, which choose waits for.
        choose(R.id.spZone, "West Zone Office")
        choose(R.id.spASM, "Amit Deshmukh")
        choose(R.id.spAreaManager, "Neha Kulkarni")
        choose(R.id.spDistributor, "Pune Auto Spares")
        toPhotos("9876512345")
        // Back twice, from the photos and then from a changed store step, keeps the change; forward again shows it.
        screen.onBackPressed()
        choose(R.id.spExperience, "3 to 5 years")
        screen.onBackPressed()
        click(R.id.btnNext)
        // Going forward again, the store step shows the changed answer, not the first one.
        assertEquals("3 to 5 years", screen.findViewById<Spinner>(R.id.spExperience).selectedItem)
        click(R.id.btnNext)

        allPhotos()
        click(R.id.btnSubmit)
        // A successful submit finishes the screen.
        waitFor { screen.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mechanic Mahesh Pawar registered under Pune Auto Spares"))

        val mechanic = server.user("9876512345")
        // The mechanic is placed under the chosen distributor, not under the signed-in head-office
        // user.
        assertEquals(8L, mechanic["intParentId"].asLong) // dis.pune
        // The server names each uploaded photo by its field; districtName holds the garage step's
        // Mysuru, not the residence's Pune.
        assertEquals(listOf("profile_1.jpg", "shop_1.jpg", "shop_inside_1.jpg", "address_proof_1.jpg", "address_proof_2.jpg", "Mysuru"),
            listOf("photo", "shopPhoto", "shopInsidePhoto", "addressProofPhoto", "addressProofPhoto2", "districtName").map { mechanic[it].asString })
        assertTrue(mechanic["geoAddress"].asString.startsWith("MG Road"))
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.etUserName).setText("9876512345")
        // The password is the last six digits of the mobile number: 9876512345 gives 512345, just
        // as 9876500010 gives 500010.
        login.findViewById<EditText>(R.id.etPassword).setText("512345")
        login.findViewById<View>(R.id.btnLogin).performClick()
        waitFor { login.isFinishing }
        // A mechanic's first sign-in leads to OneTimeServiceActivity.
        assertEquals(OneTimeServiceActivity::class.java.name, started(login))
    }

    @Test
    fun firstStepChecksEachFieldInOrderAndTheServerRefusesARegisteredNumber() {
        openFromDrawer("apm.pune", "400006")
        // For apm.pune the distributor is the first field that step one requires.
        assertEquals(text(R.string.select_distributor), toastOf(R.id.btnNext))
        choose(R.id.spDistributor, "Pune Auto Spares")
        assertEquals(text(R.string.enter_mechanic_name), toastOf(R.id.btnNext))
        type(R.id.etName, "Mahesh Pawar")
        assertEquals(text(R.string.enter_garage_name), toastOf(R.id.btnNext))
        type(R.id.etGarageName, "Pawar Motors")
        assertEquals(text(R.string.enter_mobileNo), toastOf(R.id.btnNext))
        type(R.id.etMobileNo1, "98765")
        click(R.id.btnNext)
        // A number that is too short is marked on the field itself, with no toast.
        assertEquals(text(R.string.enter_valid_mobileNo), screen.findViewById<EditText>(R.id.etMobileNo1).error.toString())
        type(R.id.etMobileNo1, "9876500010")
        // The second number can be left empty, but once filled it is checked and must differ from
        // the first.
        type(R.id.etMobileNo2, "123")
        click(R.id.btnNext)
        assertEquals(text(R.string.enter_valid_mobileNo), screen.findViewById<EditText>(R.id.etMobileNo2).error.toString())
        type(R.id.etMobileNo2, "9876500010")
        assertEquals(text(R.string.mobile_no_should_be_different), toastOf(R.id.btnNext))
        type(R.id.etMobileNo2, "")
        assertEquals(text(R.string.enter_email), toastOf(R.id.btnNext))
        type(R.id.etEmailId, "mahesh@")
        click(R.id.btnNext)
        assertEquals(text(R.string.enter_valid_email), screen.findViewById<EditText>(R.id.etEmailId).error.toString())
        type(R.id.etEmailId, "mahesh@example.com")
        assertEquals(text(R.string.select_dob), toastOf(R.id.btnNext))
        pickDob()

        ShadowToast.reset()
        click(R.id.btnNext)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // 9876500010 already belongs to a mechanic, so the server's check refuses it.
        assertEquals("Mobile number 9876500010 is already registered", ShadowToast.getTextOfLatestToast())
        // The refusal keeps the screen on step one, with no state spinner yet.
        assertNull(screen.findViewById(R.id.spState))
    }

    @Test
    fun lastStepAsksForEachMissingPhotoAndForTheLocation() {
        openFromDrawer("dis.pune", "500008")
        toPhotos("9876512345")
        // Submit names the missing photos one at a time, in order.
        assertEquals(text(R.string.upload_mechanic_photo), toastOf(R.id.btnSubmit))
        pickFromGallery(R.id.llMechanicPhoto)
        assertEquals(text(R.string.upload_garage_front_photo), toastOf(R.id.btnSubmit))

        // The garage front photo waits for the location: its permission, then the location settings.
        assertEquals(text(R.string.location_permission_disabled), toastOf(R.id.llGarageFrontPhoto))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        click(R.id.llGarageFrontPhoto)
        // With the permission granted but both providers off, a dialog asks for the location to be
        // turned on.
        assertTrue(dialogText().contains(text(R.string.location_is_disabled)))
        fixAt(18.52, 73.85, "MG Road")
        // After fixAt supplies a location, it is the still-disabled network provider that the
        // toast asks for.
        assertEquals(text(R.string.enable_network), toastOf(R.id.llGarageFrontPhoto))
    }

    @Test
    fun stepsShowTheirSavedAnswersAgainAlsoAfterARotation() {
        openFromDrawer("dis.pune", "500008")
        personal("9876512345")
        click(R.id.btnNext)
        address("Maharashtra", "Pune")
        address("Karnataka", "Mysuru")
        screen.findViewById<RadioButton>(R.id.rbNoExclusiveBullet).isChecked = true
        rotate()
        // The rotation keeps the screen on the store step.
        assertNotNull(screen.findViewById(R.id.spExperience))
        // The cached answers survive the rotation.
        assertEquals("Mahesh Pawar", CacheUtils.newMechanic.mechanicName)
        // Back to the first step, then forward again: each step shows its own answers.
        repeat(3) { screen.onBackPressed() }
        pickDob()
        click(R.id.btnNext)
        waitFor { screen.findViewById<View>(R.id.spState) != null }
        // Each address step shows its own saved state and district.
        assertEquals(listOf("Maharashtra", "Pune"), listOf(shown(R.id.spState), shown(R.id.spDistrict)))
        click(R.id.btnNext)
        assertEquals(listOf("Karnataka", "Mysuru"), listOf(shown(R.id.spState), shown(R.id.spDistrict)))
        click(R.id.btnNext)
        // A radio answer set just before the rotation is still checked.
        assertTrue(screen.findViewById<RadioButton>(R.id.rbNoExclusiveBullet).isChecked)
    }

    @Test
    fun answersThatArriveAfterARotationAreLeftToTheNewScreen() {
        // The ASMs of the chosen zone, the number check, the districts on the residence and on the
        // garage step, then the photo upload: each asked for before a rotation and answered after it.
        openFromDrawer("ho.admin", "100001")
        // The zone list has to be loaded before the lock, otherwise choose inside held would wait
        // on an answer that cannot come.
        waitFor { "West Zone Office" in rows(screen.findViewById(R.id.spZone)) }
        held { choose(R.id.spZone, "West Zone Office"); rotate() }
        choose(R.id.spZone, "West Zone Office")
        // After the rotation the zone is chosen again, and the ASM list must then load on the new
        // screen.
        choose(R.id.spASM, "Amit Deshmukh")

        openFromDrawer("dis.pune", "500008")
        personal("9876512345")
        // The number check is held until after the rotation, so the step stays at step one and the
        // date of birth and Next are repeated.
        held { click(R.id.btnNext); rotate() }
        pickDob()
        click(R.id.btnNext)
        // States are loaded before the lock, so choosing Maharashtra inside held waits only on the
        // district answer that comes late.
        waitFor { screen.findViewById<Spinner>(R.id.spState)?.let { "Maharashtra" in rows(it) } == true }
        held { choose(R.id.spState, "Maharashtra"); rotate() }
        address("Karnataka", "Mysuru")
        waitFor { screen.findViewById<Spinner>(R.id.spState)?.let { "Maharashtra" in rows(it) } == true }
        held { choose(R.id.spState, "Maharashtra"); rotate() }
        address("Karnataka", "Mysuru")
        assertNotNull(screen.findViewById(R.id.spExperience))

        storeDetails()
        allPhotos()
        held { click(R.id.btnSubmit); rotate() }
        // All five uploads reach the server even though their answers arrive after the rotation.
        waitFor { server.state().getAsJsonArray("uploads").size() == 5 }
        waitFor { !ProgressUtil.isShowing() }
        // The late answers do not move or finish the new screen, which stays on the photo step.
        assertNotNull(screen.findViewById(R.id.btnSubmit))
    }

    @Test
    fun aStatesErrorIsShownAndTheStatesAreAskedForAgainOnTheNextVisit() {
        openFromDrawer("dis.pune", "500008")
        val states = server.state().remove("states")
        personal("9876512345")
        ShadowToast.reset()
        click(R.id.btnNext)
        waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.error_problem_occured) }
        // After the failure the state spinner holds only the "select" row.
        assertEquals(listOf(text(R.string.select)), rows(screen.findViewById(R.id.spState)))
        server.state().add("states", states)
        // Going back and forward again asks for the states anew, and this time they arrive.
        screen.onBackPressed()
        pickDob()
        click(R.id.btnNext)
        address("Maharashtra", "Pune")
        assertNotNull(screen.findViewById(R.id.spDistrict))
    }
}
