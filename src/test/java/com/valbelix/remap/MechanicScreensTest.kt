/*
 * Robolectric tests that sign in as a mechanic, open entries of the mechanic dashboard's options
 * menu, and compare what the resulting fragment, dialog or started activity shows with the fake
 * server's stored data. Each test calls open or openActivity first, because that sets home, which
 * shown and rows then read. Screens load asynchronously, so each assertion waits with waitFor for
 * its data. Writes are checked afterwards through server.state() or server.user. Permission-gated
 * actions are tried once before the permission is granted on the application shadow and once
 * after.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftProduct
import com.valbelix.loyaltylibrary.server.APIService
import com.valbelix.remap.activity.DreamGiftActivity
import com.valbelix.remap.activity.GalleryActivity
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.fragment.UpdateShopAddressActivity
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** The screens of the mechanic's options menu, for a signed-in mechanic (ots 1). */
class MechanicScreensTest : AppTest() {

    /**
     * Set by open; it is lateinit, so reading it before open throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: MechanicDashboardActivity

    /** Opens the menu item on the mechanic's home; a fragment is shown in its container. */
    private fun open(item: Int) {
        // Sign-in comes before the dashboard is built, so the activity's setup runs for this
        // signed-in mechanic.
        signIn("9876500010", "500010")
        home = Robolectric.buildActivity(MechanicDashboardActivity::class.java).setup().get()
        // Invokes the activity's options-item handling for this id, as a tap on the menu entry
        // would.
        shadowOf(home).clickMenuItem(item)
    }

    /** The started activity, run with the intent that the menu sent. */
    private fun <T : Activity> openActivity(item: Int, type: Class<T>): T {
        open(item)
        // nextStartedActivity takes the intent off the shadow's queue, so each started activity
        // can be read only once.
        return Robolectric.buildActivity(type, shadowOf(home).nextStartedActivity).setup().get()
    }

    /**
     * The fragment's views can appear only after queued work runs, so the lookup is retried until
     * the id resolves, then returned as the caller's type T.
     */
    private fun <T : View> shown(id: Int): T {
        waitFor { home.findViewById<View>(id) != null }
        return home.findViewById(id)
    }

    /**
     * Each row is inflated through getView with no recycled view, so every item is read, not only
     * those a layout pass would show.
     */
    private fun rows(list: ListView, id: Int) = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(id).text.toString()
    }

    @Test
    fun transactionHistoryListsTheCreditedCouponsNewestFirst() {
        open(R.id.menu_transaction_history)
        val list = shown<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        assertEquals(home.getString(R.string.header_coupon), home.findViewById<TextView>(R.id.actvHeader1).text.toString())
        // Six coupons, CPN10000001 first.
        assertEquals(listOf("CPN10000001", "CPN10000002", "CPN10000003", "CPN10000004", "CPN10000005", "CPN10000006"), rows(list, R.id.tvCouponCode))
        assertEquals("50", rows(list, R.id.tvPoints)[0])
        // The first row's date is that coupon's usedAt timestamp from the server, formatted
        // dd-MM-yyyy in the default zone, so the check holds whatever time the data was seeded.
        val credited = server.state().getAsJsonArray("coupons").map { it.asJsonObject }.first { it["code"].asString == "CPN10000001" }
        assertEquals(SimpleDateFormat("dd-MM-yyyy").format(Date(credited["usedAt"].asLong)), rows(list, R.id.tvDate)[0])
    }

    @Test
    fun payoutReportListsTheMonths() {
        open(R.id.menu_payout_report)
        val list = shown<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        assertEquals(listOf("January 2025", "February 2025", "March 2025"), rows(list, R.id.tvMonth))
        // The expected texts use the same format resources as the rows, filled with the first
        // month's amounts.
        assertEquals(home.getString(R.string.row_sms_amount, "100"), rows(list, R.id.tvSmsAmount)[0])
        assertEquals(home.getString(R.string.row_points, "350"), rows(list, R.id.tvPointsAmount)[0])
    }

    @Test
    fun supportCallsAfterThePhonePermission() {
        open(R.id.menu_support)
        shown<TextView>(R.id.tvSupportCall).performClick()
        // Before the grant, the tap requests CALL_PHONE instead of calling; if nothing was
        // started, the action is null and this still passes.
        assertNotEquals(Intent.ACTION_CALL, shadowOf(home).nextStartedActivity?.action)
        assertTrue(Manifest.permission.CALL_PHONE in shadowOf(home).lastRequestedPermission.requestedPermissions)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // Both support numbers must dial their own string resource as a tel: URI.
        for ((view, number) in listOf(R.id.tvSupportCall to R.string.lbl_support_call_1, R.id.tvSupportCallAnother to R.string.lbl_support_call_2)) {
            // Queued main-looper work is run before each tap, so every click starts from a settled
            // state.
            shadowOf(getMainLooper()).idle()
            home.findViewById<View>(view).performClick()
            val call = shadowOf(home).nextStartedActivity
            assertEquals(Intent.ACTION_CALL, call.action)
            assertEquals("tel:" + home.getString(number), call.dataString)
        }
    }

    @Test
    fun downloadCentreListsTheDocumentsAndATapLogsAndOpensOne() {
        open(R.id.menu_download_centre)
        val list = shown<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        assertEquals(listOf("parts_catalogue.pdf", "loyalty_scheme.pdf", "service_manual.pdf"), rows(list, R.id.tvTitle))

        // Position 1 is the second document, loyalty_scheme.pdf; without storage permission only a
        // toast appears and nothing opens.
        list.performItemClick(null, 1, 1)
        assertEquals(home.getString(R.string.file_download_permission), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        list.performItemClick(null, 1, 1)
        val view = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(APIService.DOWNLOAD_PDF_URL + "loyalty_scheme.pdf", view.dataString)
        // The download log is posted asynchronously; the success toast marks it stored. single()
        // also proves the denied tap logged nothing.
        waitFor { ShadowToast.getTextOfLatestToast() == home.getString(R.string.download_logs_success) }
        val log = server.state().getAsJsonArray("downloadLogs").single().asJsonObject
        // The log carries the tapped document's id, 2 for the second row, and the mechanic's user
        // id, 10.
        assertEquals(2L, log["downloadCenterId"].asLong)
        assertEquals(10L, log["userId"].asLong)
    }

    @Test
    fun galleryListsItsItemsAndATapOpensTheLinkOrShowsNoData() {
        var gallery = openActivity(R.id.menu_gallery, GalleryActivity::class.java)
        val items = gallery.findViewById<RecyclerView>(R.id.rcvGallery)
        waitFor { items.adapter != null }
        // A RecyclerView has no children until it is measured and laid out; the 480×800 bounds
        // make room for all three rows, so childCount covers every item.
        items.measure(0, 0)
        items.layout(0, 0, 480, 800)
        val names = (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }
        assertEquals(listOf("Mechanic meet, Pune", "Scheme leaflet", "Service camp every Sunday at your distributor"), names)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.llNoData).visibility)
        // The second item's link opens in a viewer.
        items.getChildAt(1).findViewById<View>(R.id.llItem).performClick()
        val view = shadowOf(gallery).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://portal.example/docs/loyalty_scheme.pdf", view.dataString)

        // Left while loading: the progress goes with the screen, and the late answer harms nothing.
        gallery = synchronized(server) {
            // Setup and destroy both run while the server object's monitor is held. The progress
            // dialog must already be hidden when destroy returns.
            val controller = Robolectric.buildActivity(GalleryActivity::class.java).setup()
            controller.destroy()
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            controller.get()
        }
        // Once the monitor is released, the late answer still reaches the destroyed activity. Its
        // list turning visible shows the answer was handled without a crash.
        waitFor { gallery.findViewById<View>(R.id.rcvGallery).visibility == View.VISIBLE }

        // Dropping every gallery entry for the "Gallery" screen leaves nothing to load, so the
        // next screen shows the no-data view.
        server.state().getAsJsonArray("gallery").removeAll { it.asJsonObject["screen"].asString == "Gallery" }
        gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        // The progress dialog closing marks the load as finished.
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.llNoData).visibility)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.rcvGallery).visibility)
    }

    /** Acknowledges the one-time notice, and waits for the product list. */
    private fun products(dream: DreamGiftActivity): Spinner {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val spinner = dream.findViewById<Spinner>(R.id.spProductType)
        waitFor { spinner.adapter != null }
        return spinner
    }

    @Test
    fun dreamGiftShowsAProductsPointsAndSubmitsItOnce() {
        val dream = openActivity(R.id.menu_dream_gift, DreamGiftActivity::class.java)
        val spinner = products(dream)
        // Position 0 is a "Select" placeholder, so submitting at this point only shows the toast.
        assertEquals(listOf("Select", "DG001", "DG002", "DG003"), (0 until spinner.count).map { (spinner.getItemAtPosition(it) as DreamGiftProduct).productCode })
        dream.findViewById<Button>(R.id.btnSubmit).performClick()
        assertEquals("Please select the product code", ShadowToast.getTextOfLatestToast())

        // Picks DG001 without animation; its details then load asynchronously.
        spinner.setSelection(1, false)
        val message = dream.findViewById<TextView>(R.id.tvMessage)
        // From those: 240 / 3 = 80 a month, 1000 − 170 = 830 due, and 830 / 80 = 10.4, shown as 11
        // months.
        waitFor { message.text.isNotEmpty() }
        // Balance 170; 240 points earned in the last three months.
        assertEquals(listOf("Smart Phone", "1000", "240", "80", "170", "830", "Earn 830 more points for the Smart Phone, about 11 month(s) at your average"),
            listOf(R.id.tvProductName, R.id.tvDGPoint, R.id.tv3MonthsPoints, R.id.tvMonthAvg, R.id.tvPointBalance, R.id.tvDuePoint, R.id.tvMessage)
                .map { dream.findViewById<TextView>(it).text.toString() })

        dream.findViewById<Button>(R.id.btnSubmit).performClick()
        // A successful submit finishes the screen after the server stores the chosen code.
        waitFor { dream.isFinishing }
        assertEquals("DG001", server.user("9876500010")["dreamGift"].asString)
        // The screen reopens itself; with a gift already stored, only that product is offered, the
        // spinner is disabled and submit is hidden.
        val again = Robolectric.buildActivity(DreamGiftActivity::class.java, shadowOf(dream).nextStartedActivity).setup().get()
        val chosen = products(again)
        assertEquals(1, chosen.count)
        assertEquals("DG001", (chosen.selectedItem as DreamGiftProduct).productCode)
        assertFalse(chosen.isEnabled)
        assertEquals(View.GONE, again.findViewById<View>(R.id.btnSubmit).visibility)
    }

    /**
     * Taps save, confirms the dialog and waits for the screen to finish, so stored() reads the
     * state after the update.
     */
    private fun saveAddress(shop: UpdateShopAddressActivity) {
        shop.findViewById<View>(R.id.btnSaveAddress).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { shop.isFinishing }
    }

    /**
     * Returns the address, latitude and longitude as strings, in that order.
     */
    private fun stored(): List<String> = server.user("9876500010").let { u -> listOf("geoAddress", "latitude", "longitude").map { u[it].asString } }

    @Test
    fun shopAddressShowsTheStoredOneAndSavesItOrAMovedOrSearchedPlace() {
        // The device fix is placed at Wakad, yet the label must show the stored Kothrud address,
        // so the screen opens on the saved address rather than the fix.
        fixAt(18.60, 73.70, "Wakad")
        var shop = openActivity(R.id.menu_shop_address, UpdateShopAddressActivity::class.java)
        val label = shop.findViewById<TextView>(R.id.locationMarkertext)
        waitFor { label.text.toString() == "Kothrud, Pune" }
        saveAddress(shop)
        // Saving unchanged keeps the stored coordinates.
        assertEquals(listOf("Kothrud, Pune", "18.5204", "73.8567"), stored())

        shop = Robolectric.buildActivity(UpdateShopAddressActivity::class.java).setup().get()
        val mapFragment = shop.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        lateinit var map: GoogleMap
        mapFragment.getMapAsync { map = it }
        // The getMapAsync callback runs only once the main looper is idled; map is captured to
        // read the camera.
        shadowOf(getMainLooper()).idle()
        waitFor { shop.findViewById<TextView>(R.id.locationMarkertext).text.toString() == "Kothrud, Pune" }
        shadowOf(shop).clickMenuItem(R.id.action_search)
        val place = Place("p1", "Deccan", "Deccan Gymkhana, Pune", LatLng(18.5167, 73.8411))
        // Feeds the autocomplete screen's result back as if the user had picked the place. The
        // label and the camera move to it.
        shadowOf(shop).receiveResult(shadowOf(shop).nextStartedActivity, Activity.RESULT_OK, Intent().putExtra(Autocomplete.EXTRA_PLACE, place))
        assertEquals("Deccan Gymkhana, Pune", shop.findViewById<TextView>(R.id.locationMarkertext).text.toString())
        assertEquals(place.latLng.latitude, map.cameraPosition.target.latitude, 1e-9)

        // A drag moves the map; its new centre is looked up once the gesture has settled.
        val time = SystemClock.uptimeMillis()
        val mapView = mapFragment.view!!
        // A press at y=100 dragged to y=300 pulls the map down, so the camera target moves north
        // of the searched place.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        val target = map.cameraPosition.target
        assertTrue(target.latitude > place.latLng.latitude)
        // The lookup runs only after a settle delay; advancing the clock by 150 ms lets it fire,
        // and the label then takes the name given to fixAt.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150))
        waitFor { shop.findViewById<TextView>(R.id.locationMarkertext).text.startsWith("Wakad") }
        saveAddress(shop)
        assertTrue(stored()[0].startsWith("Wakad"))
        // The stored coordinates are the camera's target after the drag, not the device fix.
        assertEquals(listOf(target.latitude, target.longitude), stored().drop(1).map { it.toDouble() })
    }

    @Test
    fun shopAddressDraggedToAPlaceWithNoAddressIsNotSaved() {
        fixAt(18.60, 73.70, "Wakad")
        val shop = openActivity(R.id.menu_shop_address, UpdateShopAddressActivity::class.java)
        val label = shop.findViewById<TextView>(R.id.locationMarkertext)
        waitFor { label.text.toString() == "Kothrud, Pune" }
        // The geocoder names no place where the drag ends.
        fixedAddress = null
        val time = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)) {
            (shop.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).view!!.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0))
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150))
        // The progress indicator closing marks the lookup as finished.
        waitFor { !ProgressUtil.isShowing() }
        assertEquals("", label.text.toString())
        shop.findViewById<View>(R.id.btnSaveAddress).performClick()
        // With a blank address, the save tap shows no confirmation.
        assertFalse("Save Address" in dialogText())
    }

    @Test
    fun pointsSummaryShowsTheStoredUsersPoints() {
        open(R.id.menu_points_summary)
        // Running the main looper lets the summary dialog show.
        shadowOf(getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        // 340 accumulated − 150 redeemed = 170 balance.
        assertEquals(listOf(340.0, 150.0, 170.0), listOf(R.id.tvPointsAccumulated, R.id.tvPointsRedeemed, R.id.tvPointsBalance).map { text(it).toDouble() })
        // The date is today's, in dd-MMM-yyyy, so the month name follows the default locale.
        assertEquals(home.getString(R.string.lbl_points_date) + " " + SimpleDateFormat("dd-MMM-yyyy").format(Date()), text(R.id.actvPointsDate))
        assertTrue(home.getString(R.string.lbl_points_summary) in dialogText())
    }
}
