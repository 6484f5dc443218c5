/*
 * Robolectric tests of the add-retailer flow in AddMechanicActivity, run against the stub server
 * that AppTest starts for each test. Each test signs in, opens the screen from the dashboard
 * drawer, then steps through the fragments that replace each other in R.id.content: the first
 * details step, residence address, firm address, outlet info and other info. Every helper works on
 * whichever fragment is current. Helpers that click idle the main looper so posted work runs,
 * while waitFor polls for answers that arrive from the server's threads. backBeforeTheAnswer holds
 * the server's lock so that a request stays unanswered until the test has left the step that made
 * it.
 */
package com.valbelix.remap

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.addMechanic.AddMechanicActivity
import com.valbelix.remap.activity.addMechanic.FirmAddressFragment
import com.valbelix.remap.activity.addMechanic.OtherInfoFragment
import com.valbelix.remap.activity.addMechanic.OutletInfoFragment
import com.valbelix.remap.activity.addMechanic.ResAddFragment
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class AddRetailerTest : AppTest() {

    /**
     * Set only by openFromDrawer, which every test must call before any view helper.
     */
    private lateinit var activity: AddMechanicActivity

    /** Opens the add-retailer screen from the staff drawer, as the app does. */
    private fun openFromDrawer() {
        // setup drives the dashboard to resumed, so its drawer menu exists;
        // performIdentifierAction runs the drawer's own handler for the add-retailer item.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_add_retailer, 0)
        // The started intent is replayed into buildActivity, so the screen receives whatever the
        // dashboard put in it.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(AddMechanicActivity::class.java.name, intent.component!!.className)
        activity = Robolectric.buildActivity(AddMechanicActivity::class.java, intent).setup().get()
    }

    private fun current(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.content)
    /**
     * Throws if no step is shown or its view is gone, which fails the test at the helper rather
     * than later.
     */
    private fun <T : View> view(id: Int): T = current()!!.view!!.findViewById(id)
    private fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    private fun next() {
        view<View>(R.id.btnNext).performClick()
        // Idling runs what the click posted, such as fragment transactions; anything that waits on
        // the server still needs waitFor.
        shadowOf(getMainLooper()).idle()
    }
    private fun positive() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
    }

    /** Waits for the spinner's list from the server, then picks the entry at position. */
    private fun choose(id: Int, position: Int) {
        // A failed list leaves a spinner with one entry (see the district test), so choosing
        // position 1 waits until at least two entries are there.
        waitFor { view<Spinner>(id).adapter.count > position }
        // Passing false selects without animation; the idle after it lets the selection listener
        // run, which may start the next request, such as a state's districts.
        view<Spinner>(id).setSelection(position, false)
        shadowOf(getMainLooper()).idle()
    }

    /**
     * Empty strings clear a field, which the validation test relies on to leave the later fields
     * blank.
     */
    private fun fillFirstStep(name: String, firm: String, code: String, mobile: String, whatsapp: String, email: String) {
        type(R.id.etName, name); type(R.id.etFirmName, firm); type(R.id.etRetailerCode, code)
        type(R.id.etMobileNo, mobile); type(R.id.etWhatsappNo, whatsapp); type(R.id.etEmail, email)
    }

    /** Takes the steps while the server holds its answers, goes back, then lets the late answer in. */
    private fun backBeforeTheAnswer(steps: () -> Unit) {
        // Steps run while the server's lock is held, so the answer to the request they make
        // arrives only after the back press has left the step.
        synchronized(server) {
            steps()
            activity.onBackPressed()
            shadowOf(getMainLooper()).idle()
        }
        // Waiting for the progress to close makes sure the late answer has been handled before the
        // caller asserts.
        waitFor { !ProgressUtil.isShowing() }
    }

    /** An image that the gallery hands back for a picked photo. */
    private fun picked(color: Int): Intent {
        // Each colour gets its own file, so the four photos of one registration do not overwrite
        // each other.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "picked$color.png")
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Intent().setData(Uri.fromFile(file))
    }

    @Test
    fun registersARetailerThroughAllStepsUnderTheSignedInUser() {
        // Signs in as ao.pune and sets a location fix that the geocoder names, which later shows
        // up as the stored geoAddress.
        signIn("ao.pune", "300004")
        fixAt(18.52, 73.85, "Shop 4, FC Road, Pune")
        openFromDrawer()

        fillFirstStep("Ravi Parts", "Ravi Auto", "RTL0099", "9876600099", "9876600098", "ravi@example.com")
        // The first step refuses to go on without a date, so the picker is opened and its default
        // accepted.
        view<View>(R.id.iv_dob).performClick()
        positive()
        next()
        // Leaving the first step waits on the server's check of the number and the code, hence
        // waitFor instead of an assertion.
        waitFor { current() is ResAddFragment }
        type(R.id.etAddress, "12 MG Road"); type(R.id.etTehsil, "Haveli"); type(R.id.etPinCode, "411001")
        choose(R.id.spState, 1)
        // Picking a state loads its districts; choose waits for that list before picking.
        choose(R.id.spDistrict, 1)
        next()
        // The latest toast is the failure message, so a refused step reports the reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), current() is FirmAddressFragment)

        // Back keeps what was typed in each step; forward again shows it.
        type(R.id.etRetFirmAddress, "Shop 4, FC Road")
        activity.onBackPressed()
        assertEquals("12 MG Road", view<EditText>(R.id.etAddress).text.toString())
        type(R.id.etTehsil, "Mulshi")
        activity.onBackPressed()
        // Going forward from the first step asks the server again, so the test waits for the
        // residence step.
        next()
        waitFor { current() is ResAddFragment }
        assertEquals("Mulshi", view<EditText>(R.id.etTehsil).text.toString())
        next()
        // From residence to firm address no answer is awaited, so the typed value can be checked
        // at once.
        assertEquals("Shop 4, FC Road", view<EditText>(R.id.etRetFirmAddress).text.toString())
        type(R.id.etRetFirmTehsil, "Haveli"); type(R.id.etRetFirmPinCode, "411004")
        choose(R.id.spRetFirmState, 1)
        // The firm step's second district is the one stored as districtName ("Mumbai"), and its
        // address is stored as address, so the retailer's record takes these from the firm step.
        choose(R.id.spRetFirmDistrict, 2)
        next()
        assertTrue(ShadowToast.getTextOfLatestToast(), current() is OutletInfoFragment)

        type(R.id.etOutletType, "Spares shop"); type(R.id.etContactPerson, "Ravi")
        for ((row, color) in listOf(R.id.llOwnerPhoto to Color.RED, R.id.llShopFrontPhoto to Color.GREEN,
                R.id.llIdProofFront to Color.BLUE, R.id.llIdProofBack to Color.YELLOW)) {
            // Each photo row opens a chooser; item 0 starts an activity for a result, and
            // receiveResult answers that same intent so the request code matches.
            view<View>(row).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked(color))
        }
        next()
        assertTrue(ShadowToast.getTextOfLatestToast(), current() is OtherInfoFragment)

        // Position 7 of the week-off spinner is stored as "Sunday", as the last assertion checks.
        view<Spinner>(R.id.spWeekOffDay).setSelection(7, false)
        view<View>(R.id.llPrefTimeOfCall).performClick()
        positive()
        view<RadioButton>(R.id.rbAgree).performClick()
        type(R.id.etDistFromDistributor, "3")
        view<Spinner>(R.id.spIdProofType).setSelection(2, false)
        type(R.id.etIdProofNo, "ABCDE1234F")
        next()
        // dialogText throws while no dialog is shown yet, so runCatching turns that into an empty
        // text and the wait goes on.
        waitFor { "Retailer added successfully" in runCatching { dialogText() }.getOrDefault("") }
        positive()
        // Accepting the success dialog finishes the activity.
        assertTrue(activity.isFinishing)

        // The new retailer is looked up by its mobile number, which the server uses as its user
        // id.
        val retailer = server.user("9876600099")
        assertEquals("RETAILER", retailer["userType"].asString)
        // The parent is the signed-in ao.pune user, not the retailer's own region.
        assertEquals(server.user("ao.pune")["id"].asLong, retailer["intParentId"].asLong)
        assertEquals("Mumbai", retailer["districtName"].asString)
        assertEquals("Shop 4, FC Road", retailer["address"].asString)
        // Only a prefix is compared, since the stored geoAddress may add more after the geocoder's
        // address.
        assertTrue(retailer["geoAddress"].asString.startsWith("Shop 4, FC Road, Pune"))
        for (key in listOf("photo", "shopPhoto", "addressProofPhoto", "addressProofPhoto2")) {
            // Each photo key must name a file that the server received.
            assertNotNull(key, server.file(retailer[key].asString))
        }
        assertEquals("retailer_address_proof_2.jpg", retailer["addressProofPhoto2"].asString)
        assertEquals("Sunday", retailer["registration"].asJsonObject["retWeekoffDay"].asString)
    }

    @Test
    fun firstStepChecksEachFieldInOrderThenRefusesATakenNumberOrCode() {
        signIn("ro.west", "200002")
        openFromDrawer()
        val cases = listOf(
            listOf("", "", "", "", "", "") to R.string.enter_name,
            listOf("Ravi", "", "", "", "", "") to R.string.enter_firm_name,
            listOf("Ravi", "Ravi Auto", "", "", "", "") to R.string.enter_retailer_code,
            listOf("Ravi", "Ravi Auto", "RTL0099", "", "", "") to R.string.enter_mobileNo,
            listOf("Ravi", "Ravi Auto", "RTL0099", "98766", "", "") to R.string.enter_valid_mobileNo,
            listOf("Ravi", "Ravi Auto", "RTL0099", "9876600099", "123", "") to R.string.enter_valid_mobileNo2,
            listOf("Ravi", "Ravi Auto", "RTL0099", "9876600099", "9876600099", "") to R.string.mobile_no2_mobile_no1,
            listOf("Ravi", "Ravi Auto", "RTL0099", "9876600099", "", "") to R.string.select_dob)
        for ((fields, message) in cases) {
            fillFirstStep(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5])
            next()
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast())
        }
        // The date is checked before the email, so only once a date is set does "ravi@" get the
        // invalid-mail message.
        view<View>(R.id.iv_dob).performClick()
        positive()
        fillFirstStep("Ravi", "Ravi Auto", "RTL0099", "9876600099", "", "ravi@")
        next()
        assertEquals(activity.getString(R.string.enter_valid_mail), ShadowToast.getTextOfLatestToast())

        // These mobile and code values are already registered on the server; the step must stay on
        // the first fragment and show the server's message.
        for ((mobile, code, answer) in listOf(Triple("9876600016", "RTL0099", "Mobile number 9876600016 is already registered"),
                Triple("9876600099", "rtl0017", "Retailer code rtl0017 is already registered"))) {
            fillFirstStep("Ravi", "Ravi Auto", code, mobile, "", "")
            next()
            waitFor { ShadowToast.getTextOfLatestToast() == answer }
            assertTrue(current() !is ResAddFragment)
        }
    }

    /** ao.pune opens add retailer and fills its first step with a new retailer. */
    private fun firstStepFilled() {
        signIn("ao.pune", "300004")
        fixAt(18.52, 73.85, "Shop 4, FC Road, Pune")
        openFromDrawer()
        fillFirstStep("Ravi Parts", "Ravi Auto", "RTL0099", "9876600099", "", "")
        view<View>(R.id.iv_dob).performClick()
        positive()
    }

    @Test
    fun aStepLeftBeforeItsListArrivesIgnoresTheLateList() {
        firstStepFilled()
        // The residence step's states: the number check is answered, then the step asks for them.
        synchronized(server) { next() }
        // Spins until the released answer has posted work to the main looper, then locks again
        // before idling it.
        while (shadowOf(getMainLooper()).isIdle) Thread.sleep(10)
        // Idling runs that answer, which opens the residence step; its request for states is then
        // held while the test goes back.
        backBeforeTheAnswer { shadowOf(getMainLooper()).idle(); assertTrue(current() is ResAddFragment) }
        // Its districts.
        next()
        waitFor { current() is ResAddFragment && view<Spinner>(R.id.spState).adapter.count > 1 }
        // Choosing a state asks for districts; that answer is held until the step is left.
        backBeforeTheAnswer { choose(R.id.spState, 1) }
        // The firm address step's states, then its districts.
        next()
        waitFor { current() is ResAddFragment }
        // From the residence step, next opens the firm step, whose states request is held; the
        // back press returns to the residence step.
        backBeforeTheAnswer { next(); assertTrue(current() is FirmAddressFragment) }
        next()
        waitFor { view<Spinner>(R.id.spRetFirmState).adapter.count > 1 }
        // The firm step's districts arrive after it is left; the screen must stay on the residence
        // step.
        backBeforeTheAnswer { choose(R.id.spRetFirmState, 1) }
        assertTrue(current() is ResAddFragment)
    }

    @Test
    fun aNewStateWhoseDistrictsFailToLoadOffersNoDistrictOfTheOldState() {
        firstStepFilled()
        next()
        waitFor { current() is ResAddFragment }
        choose(R.id.spState, 1)
        choose(R.id.spDistrict, 1)
        next()
        choose(R.id.spRetFirmState, 1)
        choose(R.id.spRetFirmDistrict, 2)
        // Stopping the server makes the next districts request fail.
        server.stop()
        choose(R.id.spRetFirmState, 2)
        waitFor { !ProgressUtil.isShowing() }
        // After the failed load only one entry remains, not the districts of the earlier state.
        assertEquals(1, view<Spinner>(R.id.spRetFirmDistrict).adapter.count)
        activity.onBackPressed()
        choose(R.id.spState, 2)
        waitFor { !ProgressUtil.isShowing() }
        assertEquals(1, view<Spinner>(R.id.spDistrict).adapter.count)
    }

    @Test
    fun theLastStepLeftWhileTheRetailerIsSentShowsNothingLate() {
        firstStepFilled()
        next()
        waitFor { current() is ResAddFragment }
        next()
        type(R.id.etRetFirmAddress, "Shop 4, FC Road"); type(R.id.etRetFirmTehsil, "Haveli"); type(R.id.etRetFirmPinCode, "411004")
        choose(R.id.spRetFirmState, 1)
        choose(R.id.spRetFirmDistrict, 1)
        next()
        type(R.id.etOutletType, "Spares shop"); type(R.id.etContactPerson, "Ravi")
        // Without a photo the retailer is sent at once; with one, once the photo is uploaded.
        for (photo in listOf(false, true)) {
            if (photo) {
                view<View>(R.id.llOwnerPhoto).performClick()
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
                shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, picked(Color.RED))
            }
            next()
            view<Spinner>(R.id.spWeekOffDay).setSelection(7, false)
            view<View>(R.id.llPrefTimeOfCall).performClick()
            positive()
            view<RadioButton>(R.id.rbAgree).performClick()
            view<Spinner>(R.id.spIdProofType).setSelection(2, false)
            type(R.id.etIdProofNo, "ABCDE1234F")
            // The count of dialogs before sending lets the no-photo pass wait for the two dialogs
            // that sending adds.
            val shown = ShadowDialog.getShownDialogs().size
            backBeforeTheAnswer {
                next()
                if (!photo) waitFor { ShadowDialog.getShownDialogs().size == shown + 2 }
            }
            // Back from the last step returns to the outlet step, and the late answer must not
            // move the screen or show anything over it.
            assertTrue(current() is OutletInfoFragment)
        }
    }
}
