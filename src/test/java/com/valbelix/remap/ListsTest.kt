/*
 * Robolectric tests of the list screens a staff user reaches: the mechanics of a dashboard slice,
 * retailers, points, redemptions and coupon capture. Each test signs in, drives the screen's
 * views, then checks what the screen shows and what the stub server stored in its JSON state. Many
 * actions make the screen finish and start itself again, so tests take the started intent and
 * build the reloaded screen through open before checking. Rows are reached through rowView, which
 * waits for layout first, and bottom-sheet actions go through sheet.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.os.Looper.getMainLooper
import android.support.design.widget.NavigationView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderActivity
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.remap.activity.BalanceCheckActivity
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.ManageUPIActivity
import com.valbelix.remap.activity.RedeemDetailsActivity
import com.valbelix.remap.activity.RetailerListActivity
import com.valbelix.remap.activity.UsersListingActivity
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ListsTest : AppTest() {

    /** Signs in and opens the mechanics of a dashboard pie slice (active -1, inactive 0), as DashboardFragment does. */
    private fun mechanics(userId: String, active: Int): Activity {
        // The password is read from the server's own user record, so the sign-in matches whatever
        // data the stub server was seeded with.
        signIn(userId, server.user(userId)["password"].asString)
        val filter = FilterReq()
        filter.loginUserId = server.user(userId)["id"].asLong
        filter.loginUserType = server.user(userId)["userType"].asString
        filter.active = active
        // The filter travels as the "FILTER" extra; the refresh test reads it back with
        // getSerializableExtra, so it must survive being put into an Intent.
        return open(Intent(RuntimeEnvironment.getApplication(), UsersListingActivity::class.java).putExtra("FILTER", filter))
    }

    /**
     * Builds whichever activity the intent names, so it works on intents the screen started
     * itself; an implicit intent has no component and the !! fails the test. setup() runs the
     * lifecycle up to resume, so views and menus exist afterwards.
     */
    private fun open(intent: Intent): Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    private fun list(activity: Activity) = activity.findViewById<ListView>(android.R.id.list)

    private fun rowView(activity: Activity, position: Int, id: Int) = rowView(list(activity), position, id)

    /**
     * getChildAt indexes the visible children, which match adapter positions only while the list
     * is scrolled to the top, as it is in these tests.
     */
    private fun rowView(list: ListView, position: Int, id: Int): View {
        // Waiting for a finished layout pass matters because rows added by the adapter are not
        // children until the list has laid itself out again.
        waitFor { !list.isLayoutRequested && list.childCount > position }
        return list.getChildAt(position).findViewById(id)
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; a partial match does
     * not count, and null comes back when nothing matches.
     */
    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Taps the row, then the bottom sheet's item. */
    private fun sheet(activity: Activity, position: Int, item: Int) {
        waitFor { list(activity).childCount > position }
        // The row's position doubles as its item id; the click opens the bottom sheet that the
        // next line searches.
        list(activity).performItemClick(list(activity).getChildAt(position), position, position.toLong())
        // The !! makes the test fail at once if the sheet has no entry with that string.
        findText(activity.findViewById(R.id.bottomsheet), activity.getString(item))!!.performClick()
    }

    private fun pressOk() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun mechanicsOfASliceSearchAndRefresh() {
        val activity = mechanics("dis.pune", 0)
        // dis.pune has two mechanics in the inactive slice (active 0).
        waitFor { list(activity).adapter.count == 2 }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        waitFor { toolbar.menu.findItem(R.id.action_search) != null }
        val search = toolbar.menu.findItem(R.id.action_search)
        search.expandActionView()
        // Each query replaces the previous one in the SearchView, and each must narrow the two
        // rows to exactly one: a name fragment, a mobile number, then a two-word phrase.
        for (query in listOf("kale", "9876500011", "jadhav auto")) {
            (search.actionView as SearchView).setQuery(query, false)
            waitFor { list(activity).adapter.count == 1 }
        }
        search.collapseActionView()
        // Collapsing the search clears the filter, so both rows come back.
        waitFor { list(activity).adapter.count == 2 }

        toolbar.menu.performIdentifierAction(R.id.action_refresh, 0)
        val restart = shadowOf(activity).nextStartedActivity
        // Refresh restarts the same screen with the same filter, so active stays 0, and the
        // current instance finishes.
        assertEquals(0, (restart.getSerializableExtra("FILTER") as FilterReq).active)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rowButtonsCallShareRouteAndRedeem() {
        val activity = mechanics("dis.pune", -1)
        // With CALL_PHONE granted, tapping the number starts the call intent instead of asking for
        // the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        rowView(activity, 0, android.R.id.text2).performClick()
        assertEquals("tel:9876500010", shadowOf(activity).nextStartedActivity.dataString)

        rowView(activity, 0, R.id.ivWhatsapp).performClick()
        // Before the WhatsApp package exists the tap only shows a toast; once it is installed, the
        // same tap starts an intent aimed at that package.
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast())
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        rowView(activity, 0, R.id.ivWhatsapp).performClick()
        assertEquals("com.whatsapp", shadowOf(activity).nextStartedActivity.`package`)

        rowView(activity, 0, R.id.ivRoot).performClick()
        // The route uses the row's stored coordinates as the destination; the capture test below
        // relies on the same coordinates.
        assertEquals("http://maps.google.com/maps?daddr=18.5204,73.8567", shadowOf(activity).nextStartedActivity.dataString)

        rowView(activity, 0, R.id.ivRedeem).performClick()
        val redemption = shadowOf(activity).nextStartedActivity
        assertEquals(RedeemDetailsActivity::class.java.name, redemption.component!!.className)
        // "10" is the id of the mechanic in row 0; the coupon test later finds this id in usedBy.
        assertEquals("10", redemption.getStringExtra("userId"))
    }

    @Test
    fun geotagShowsTheNewGeoAddressInTheList() {
        val activity = mechanics("dis.pune", 0)
        // The place name given here is what the row's geo address starts with after the reload.
        fixAt(18.5300, 73.8500, "Model Colony")
        rowView(activity, 0, R.id.ivLocation).performClick()
        // Geotagging finishes the screen and starts it again; the server then holds the new
        // latitude for the mechanic in row 0, stored as 18.5300 and read back as "18.53".
        waitFor { activity.isFinishing }
        assertEquals("18.53", server.user("9876500011")["latitude"].asString)
        val reloaded = open(shadowOf(activity).nextStartedActivity)
        waitFor { (rowView(reloaded, 0, R.id.geoaddress) as TextView).text.startsWith("Model Colony") }
    }

    @Test
    fun checkInThenCheckOutAMechanic() {
        val activity = mechanics("dis.pune", 0)
        fixAt(18.5089, 73.9260, "Hadapsar")
        rowView(activity, 0, R.id.ivCheckIn).performClick()
        // runCatching keeps the wait going while no dialog exists yet, because dialogText cannot
        // produce a text then.
        waitFor { "Checked in to Suresh Jadhav" in runCatching { dialogText() }.getOrDefault("") }
        pressOk()
        val reloaded = open(shadowOf(activity).nextStartedActivity)
        // The checkout icon shows only once the reloaded row has an open visit.
        waitFor { rowView(reloaded, 0, R.id.ivCheckout).visibility == View.VISIBLE }
        fixAt(18.5090, 73.9261, "Hadapsar East")
        rowView(reloaded, 0, R.id.ivCheckout).performClick()
        waitFor { "Checked out from Suresh Jadhav" in runCatching { dialogText() }.getOrDefault("") }
        // single() fails on zero or on two visits, so checking out must update the check-in's
        // visit record instead of adding another.
        val visit = server.state().getAsJsonArray("visits").map { it.asJsonObject }.single { it["visitTo"].asLong == 11L }
        assertTrue(visit.has("checkOutAt"))
        assertTrue(visit["checkoutAddress"].asString.startsWith("Hadapsar East"))
    }

    @Test
    fun retailersSearchCheckInAndCheckOut() {
        signIn("ho.admin", "100001")
        val activity = open(Intent(RuntimeEnvironment.getApplication(), RetailerListActivity::class.java))
        waitFor { list(activity).adapter.count == 2 }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        waitFor { toolbar.menu.findItem(R.id.action_search) != null }
        toolbar.menu.findItem(R.id.action_search).expandActionView()
        (toolbar.menu.findItem(R.id.action_search).actionView as SearchView).setQuery("naidu", false)
        waitFor { list(activity).adapter.count == 1 }

        fixAt(12.9420, 77.5730, "Basavanagudi")
        rowView(activity, 0, R.id.ivCheckIn).performClick()
        waitFor { "Checked in to Ramesh Naidu" in runCatching { dialogText() }.getOrDefault("") }
        pressOk()
        val reloaded = open(shadowOf(activity).nextStartedActivity)
        // The reloaded list is no longer narrowed to the search, and the checked-in retailer sits
        // in row 1.
        waitFor { rowView(reloaded, 1, R.id.ivCheckout).visibility == View.VISIBLE }
        fixAt(12.9421, 77.5731, "Gandhi Bazaar")
        rowView(reloaded, 1, R.id.ivCheckout).performClick()
        waitFor { "Checked out from Ramesh Naidu" in runCatching { dialogText() }.getOrDefault("") }
        val visit = server.state().getAsJsonArray("visits").map { it.asJsonObject }.single { it["visitTo"].asLong == 17L }
        assertTrue(visit["checkoutAddress"].asString.startsWith("Gandhi Bazaar"))
        // The check-in address and the checkout address end up on the same visit record for
        // retailer 17.
        assertTrue(visit["address"].asString.startsWith("Basavanagudi"))
    }

    @Test
    fun leavingWhileAListLoadsDismissesItsProgress() {
        signIn("dis.pune", "500008")
        // RetailerListActivity gets the same filter extra, though only UsersListingActivity is
        // built this way elsewhere.
        val filter = FilterReq().apply { loginUserId = server.user("dis.pune")["id"].asLong; loginUserType = "DIS"; active = 0 }
        for (screen in listOf(RetailerListActivity::class.java, UsersListingActivity::class.java)) {
            // The stub server answers only once the screen is gone.
            val activity = synchronized(server) {
                // Inside the lock the server cannot answer, so the load started by setup() is
                // still pending when the screen is destroyed.
                val controller = Robolectric.buildActivity(screen, Intent(RuntimeEnvironment.getApplication(), screen).putExtra("FILTER", filter)).setup()
                controller.destroy()
                // The progress dialog shown for the load must already be dismissed by the destroy.
                assertFalse(ShadowDialog.getLatestDialog().isShowing)
                controller.get()
            }
            // After the lock is released, the late answer still lands on the list or on the
            // no-data view.
            waitFor { list(activity).adapter.count > 0 || activity.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        }
    }

    @Test
    fun pointsOfAMechanicFromTheSheet() {
        val activity = mechanics("dis.pune", -1)
        sheet(activity, 0, R.string.menu_points)
        val intent = shadowOf(activity).nextStartedActivity
        val points = open(intent)
        // 170 is the balance left from 340 accumulated and 150 redeemed, once the 20 lapsed points
        // shown on the mechanic's own balance screen are also subtracted.
        waitFor { points.findViewById<TextView>(R.id.tvPointsBalance).text == "170" }
        assertEquals("340", points.findViewById<TextView>(R.id.tvPointsAccumulated).text)
        assertEquals("150", points.findViewById<TextView>(R.id.tvPointsRedeemed).text)
        assertTrue(points.findViewById<TextView>(R.id.tvPointsDate).text.startsWith(points.getString(R.string.lbl_points_date)))

        // Rebuilt, the screen shows them again.
        val rebuilt = Robolectric.buildActivity(BalanceCheckActivity::class.java, intent).setup().recreate().get()
        // The progress check catches a dialog left showing by the instance that recreate()
        // replaced.
        waitFor { rebuilt.findViewById<TextView>(R.id.tvPointsBalance).text == "170" && !ProgressUtil.isShowing() }
    }

    @Test
    fun redemptionsOfTheUserOrNoData() {
        // The staff drawer's entry lists the redemptions of every mechanic below the user, newest first.
        signIn("ho.admin", "100001")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // The drawer entry starts the staff redemptions list; the started intent is then built
        // like any other.
        dashboard.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(R.id.menu_redemption_status, 0)
        val staff = open(shadowOf(dashboard).nextStartedActivity)
        waitFor { list(staff).adapter?.count == 2 }
        // With newest first, "Tool Kit" is the later of the two redemptions.
        assertEquals("Tool Kit", (rowView(staff, 0, R.id.tvProductName) as TextView).text)

        val activity = mechanics("dis.pune", -1)
        // From a mechanic's sheet the same kind of list holds only that mechanic's redemptions:
        // one for row 0 of the active slice.
        sheet(activity, 0, R.string.menu_gift_aspire)
        val redemptions = open(shadowOf(activity).nextStartedActivity)
        waitFor { list(redemptions).adapter?.count == 1 }
        assertEquals("Motorcycle Helmet", (rowView(redemptions, 0, R.id.tvProductName) as TextView).text)

        val idle = mechanics("dis.pune", 0)
        sheet(idle, 0, R.string.menu_gift_aspire)
        val none = open(shadowOf(idle).nextStartedActivity)
        // The inactive slice's first mechanic has none, so the no-data view shows instead of rows.
        waitFor { none.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
    }

    @Test
    fun captureSaleWithinReachCreditsValidCodes() {
        val activity = mechanics("dis.pune", -1)
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        // With both providers off, the coupon action stops at the GPS error dialog.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) locations.setProviderEnabled(provider, false)
        sheet(activity, 0, R.string.menu_coupons)
        assertTrue(activity.getString(R.string.error_gps) in dialogText())
        fixAt(18.5300, 73.8500, "Far away")
        sheet(activity, 0, R.string.menu_coupons)
        // A fix away from the mechanic's stored coordinates gives the deviation error, and no
        // screen is started.
        assertTrue(activity.getString(R.string.error_deviation) in dialogText())
        assertNull(shadowOf(activity).nextStartedActivity)
        // A fix at exactly the row's coordinates, the same ones as in the route test, passes the
        // reach check and opens ManageUPIActivity.
        fixAt(18.5204, 73.8567, "Kothrud")
        sheet(activity, 0, R.string.menu_coupons)
        val sale = open(shadowOf(activity).nextStartedActivity)
        assertEquals(ManageUPIActivity::class.java, sale.javaClass)

        val code = sale.findViewById<EditText>(R.id.etScanCode)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        sale.findViewById<View>(R.id.ivScan).performClick()
        // The scanner is started for a result; receiving a barcode result fills the code field
        // with its value.
        val scan = shadowOf(sale).nextStartedActivityForResult
        assertEquals(BarcodeReaderActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(sale).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, Barcode("CPN20000001")))
        assertEquals("CPN20000001", code.text.toString())
        sale.findViewById<View>(R.id.ivVerify).performClick()
        // Codes are 11 characters, e.g. "CPN" plus eight digits, so "CPN1" gets the length toast
        // and is not added.
        code.setText("CPN1")
        sale.findViewById<View>(R.id.ivVerify).performClick()
        assertEquals(sale.getString(R.string.error_qr_code_lenth), ShadowToast.getTextOfLatestToast())
        // The scanned code is already the first of five; these five typed codes make entries two
        // to five, and "CPN20000004" is refused with the maximum toast.
        for (typed in listOf("CPN10000001", "CPN99999999", "CPN20000002", "CPN20000003", "CPN20000004")) {
            code.setText(typed)
            sale.findViewById<View>(R.id.ivVerify).performClick()
        }
        // Used and invalid codes still count toward the five.
        assertEquals(sale.getString(R.string.maximum_5_barcodes), ShadowToast.getTextOfLatestToast())
        sale.findViewById<View>(R.id.acbtnSubmitUPI).performClick()

        val statuses = sale.findViewById<ListView>(R.id.list)
        // The submit answer replaces the pending codes with one status row per code: five.
        waitFor { statuses.adapter?.count == 5 }
        // Only the first three rows are checked; tvMesasge holds the points credited for each
        // code.
        val rows = (0 until 3).map { i -> listOf(R.id.tvUpiCode, R.id.tvStatus, R.id.tvMesasge).map { (rowView(statuses, i, it) as TextView).text.toString() } }
        assertEquals(listOf(listOf("CPN20000001", "Valid", "50.0"), listOf("CPN10000001", "Already Used", "0.0"),
            listOf("CPN99999999", "Invalid", "0.0")), rows)
        // Crediting a valid code marks the coupon as used by the mechanic's id, "10".
        assertEquals("10", server.state().getAsJsonArray("coupons").map { it.asJsonObject }
            .single { it["code"].asString == "CPN20000001" }["usedBy"].asString)
    }

    @Test
    fun captureSaleAnsweredAfterTheScreenIsRecreatedIsDropped() {
        val activity = mechanics("dis.pune", -1)
        fixAt(18.5204, 73.8567, "Kothrud")
        sheet(activity, 0, R.string.menu_coupons)
        val sale = Robolectric.buildActivity(ManageUPIActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        sale.get().findViewById<EditText>(R.id.etScanCode).setText("CPN20000001")
        // The code is verified before the lock, so only the submit answer is held back.
        sale.get().findViewById<View>(R.id.ivVerify).performClick()
        // The server holds its answer until the screen has been recreated, as on a rotation.
        synchronized(server) {
            sale.get().findViewById<View>(R.id.acbtnSubmitUPI).performClick()
            sale.recreate()
        }
        // The submit's answer reaches a replaced screen, yet the progress must go away and the
        // server must still have credited the code.
        waitFor { !ProgressUtil.isShowing() }
        assertEquals("10", server.state().getAsJsonArray("coupons").map { it.asJsonObject }
            .single { it["code"].asString == "CPN20000001" }["usedBy"].asString)
    }
}
