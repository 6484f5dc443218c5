/*
 * Robolectric tests for the nearby-users screen and the two MIS reports. Most open from the staff
 * dashboard's navigation drawer. fromDrawer signs in, triggers the drawer item and checks that the
 * started intent targets the expected activity before building it. Expected date ranges are
 * computed here with the same format and string resource the screens use, so they hold on any day.
 * Server-backed results are awaited through toasts or filled fields before assertions.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.support.design.widget.NavigationView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.MISPointsRateReportActivity
import com.valbelix.remap.activity.MISUniquePartsReportActivity
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.activity.NearbyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

class NearbyAndMisTest : AppTest() {

    /**
     * Milliseconds in a day, used by dates to step back whole weeks.
     */
    private val day = 24L * 60 * 60 * 1000

    /**
     * The latest toast's text, or null if none was shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Opens the screen of the staff drawer's item, signed in as ao.pune. */
    private fun <T : Activity> fromDrawer(item: Int, screen: Class<T>): T {
        signIn("ao.pune", "300004")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        // Runs the drawer item's handler as a tap would.
        dashboard.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(item, 0)
        val intent = shadowOf(dashboard).nextStartedActivity
        // Failing here names a wrong target before the intent is used to build it.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Formats a range from weeks × 7 days ago to now, both dd-MM-yyyy. For example, weeks 8 steps
     * back 56 days. weeks * 7 is an Int, and multiplying it by the Long day keeps the product in
     * Long.
     */
    private fun dates(activity: Activity, weeks: Int): String {
        val format = SimpleDateFormat("dd-MM-yyyy")
        val now = System.currentTimeMillis()
        return activity.getString(R.string.date, format.format(Date(now - weeks * 7 * day)), format.format(Date(now)))
    }

    @Test
    fun nearbyListsUsersOfTheChosenTypeNearTheFix() {
        val nearby = fromDrawer(R.id.view_nearby, NearbyActivity::class.java)
        val type = nearby.findViewById<Spinner>(R.id.sp_select_user_type)
        val submit = nearby.findViewById<View>(R.id.btnSubmit)
        // With no user type chosen, the submit only shows a toast.
        submit.performClick()
        assertEquals("Please select the usertype", toast())

        type.setSelection(1, false) // Mechanics
        val locations = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With both providers off, submitting shows the location-disabled dialog instead of
        // searching.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) shadowOf(locations).setProviderEnabled(provider, false)
        submit.performClick()
        assertTrue(nearby.getString(R.string.location_is_disabled) in dialogText())

        fixAt(13.08, 80.27, "Chennai")
        type.setSelection(2, false) // Retailers: none has a fix near Chennai
        submit.performClick()
        waitFor { toast() == "No Nearby Users Found" }

        fixAt(18.52, 73.85, "Pune")
        type.setSelection(1, false)
        submit.performClick()
        // The result list arrives in a dialog once the search answers.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.lvNearbyUsers) != null }
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.lvNearbyUsers)
        // The two Pune mechanics, nearest first; the distributor and the retailer there are not listed.
        fun names() = (0 until list.adapter.count).map { (list.adapter.getView(it, null, list).findViewById<TextView>(android.R.id.text1)).text.toString() }
        // Each row is the shop name and person name joined by a newline.
        assertEquals(listOf("Ravi Motors\nRavi Patil", "Jadhav Auto Works\nSuresh Jadhav"), names())

        val row = list.adapter.getView(0, null, list)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        row.findViewById<View>(android.R.id.text2).performClick()
        val call = shadowOf(nearby).nextStartedActivity
        // Tapping the row's number calls the first mechanic once the permission is granted.
        assertEquals(Intent.ACTION_CALL to "tel:9876500010", call.action to call.dataString)
        row.findViewById<View>(R.id.ivRouteMap).performClick()
        // The route link uses that mechanic's stored coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=18.5204,73.8567", shadowOf(nearby).nextStartedActivity.dataString)
        // Both report icons open their report with the row's mobile number as an extra.
        for ((icon, report) in listOf(R.id.ivPRR to MISPointsRateReportActivity::class.java, R.id.ivUPR to MISUniquePartsReportActivity::class.java)) {
            row.findViewById<View>(icon).performClick()
            val intent = shadowOf(nearby).nextStartedActivity
            assertEquals(report.name to "9876500010", intent.component!!.className to intent.getStringExtra("mobileNumber"))
        }

        dialog.findViewById<SearchView>(R.id.searchView).setQuery("jadhav", false)
        // The filter publishes its result asynchronously, and "jadhav" matches "Jadhav", so
        // matching ignores case.
        waitFor { names() == listOf("Jadhav Auto Works\nSuresh Jadhav") }
        dialog.findViewById<View>(R.id.ivCheck).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun pointsRateReportFillsForAKnownNumberAndClearsForAnUnknownOne() {
        val report = fromDrawer(R.id.menu_mis_points_rate_report, MISPointsRateReportActivity::class.java)
        val search = report.findViewById<EditText>(R.id.et_search_mobile_number)
        search.setText("9876500010")
        // Once the name shows, the other fields are filled: 240 over 8 weeks is 30 a week, 140
        // over 4 is 35, and the 100 before that averages 25, so growth is (35 − 25) / 25 = 40%.
        waitFor { text(report, R.id.tv_mechanic_name) == "Ravi Patil" }
        // Credited over 8 weeks: 50, 40, 50 within the last 4 weeks, 60 and 40 before.
        assertEquals(listOf("Pilot", dates(report, 8), "240", "30", dates(report, 4), "140", "35", "40%"),
            listOf(R.id.tv_pilot_tag, R.id.tv_date_range_8, R.id.tv_8_weeks_points, R.id.tv_8_weeks_average,
                R.id.tv_date_range_4, R.id.tv_4_weeks_points, R.id.tv_4_weeks_average, R.id.tv_points_growth).map { text(report, it) })
        assertEquals(View.VISIBLE, report.findViewById<View>(R.id.remarks_section).visibility)

        search.setText("98765-0010")
        // The malformed number is rejected at once, with no server call.
        assertEquals("Enter valid mobile number", toast())
        search.setText("9876599999")
        waitFor { toast() == "No data found" }
        assertEquals("", text(report, R.id.tv_mechanic_name) + text(report, R.id.tv_8_weeks_points) + text(report, R.id.tv_points_growth))
        // For an unknown number, the fields are cleared and the remarks section is hidden, but it
        // keeps its space (INVISIBLE).
        assertEquals(View.INVISIBLE, report.findViewById<View>(R.id.remarks_section).visibility)
    }

    @Test
    fun uniquePartsReportIsTheMechanicsOwnOnTheirHomeAndEmptyForAnUnknownNumber() {
        signIn("9876500010", "500010")
        val home = Robolectric.buildActivity(MechanicDashboardActivity::class.java).setup().get()
        // The report is opened from the mechanic's own home menu, not from the drawer.
        home.onOptionsItemSelected(RoboMenuItem(R.id.menu_mis_unique_parts_report))
        val own = Robolectric.buildActivity(MISUniquePartsReportActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        // 570185 counts once, giving 3 distinct parts over 8 weeks, 2 in the last 4 and 2 before.
        // Equal halves give 0% growth; both averages show as 1.
        waitFor { text(own, R.id.tv_mechanic_name) == "Ravi Patil" }
        // Parts over 8 weeks: 570120 and 570185 in the last 4 weeks, 581020 and 570185 before.
        assertEquals(listOf("Pilot", dates(own, 8), "3", "1", dates(own, 4), "2", "1", "0%"),
            listOf(R.id.tv_pilot_tag, R.id.tv_date_range_8, R.id.tv_8_weeks_lines, R.id.tv_8_weeks_average,
                R.id.tv_date_range_4, R.id.tv_4_weeks_lines, R.id.tv_4_weeks_average, R.id.tv_lines_growth).map { text(own, it) })
        // On their own report the mechanic gets neither the search field nor the remarks section.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(R.id.et_search_mobile_number, R.id.remarks_section).map { own.findViewById<View>(it).visibility })

        val report = fromDrawer(R.id.menu_mis_unique_parts_report, MISUniquePartsReportActivity::class.java)
        report.findViewById<EditText>(R.id.et_search_mobile_number).setText("9000000004") // a staff member, not a mechanic
        // A staff member's number yields no report.
        waitFor { toast() == "No data found" }
        assertEquals("", text(report, R.id.tv_mechanic_name) + text(report, R.id.tv_8_weeks_lines))
    }

    @Test
    fun remarksNeedTextAndAValidNumberThenAreStoredForTheMechanic() {
        val report = fromDrawer(R.id.menu_mis_points_rate_report, MISPointsRateReportActivity::class.java)
        val search = report.findViewById<EditText>(R.id.et_search_mobile_number)
        val submit = report.findViewById<View>(R.id.btn_submit_remarks)
        submit.performClick()
        // Empty remarks are rejected before the number is checked.
        assertEquals("No remarks entered", toast())
        report.findViewById<EditText>(R.id.et_remarks).setText(" Visit next week ")
        search.setText("98765")
        submit.performClick()
        // Five digits fail the number check.
        assertEquals("Enter valid mobile number", toast())

        search.setText("9876500010")
        waitFor { text(report, R.id.tv_mechanic_name) == "Ravi Patil" }
        submit.performClick()
        waitFor { toast() == "Remarks saved for Ravi Patil" }
        val remark = server.state().getAsJsonArray("remarks").single().asJsonObject
        // The remark is stored trimmed, with the mechanic's id 10 and the author id 4.
        assertEquals(listOf("10", "4", "Visit next week"), listOf("mechanicId", "by", "remarks").map { remark[it].asString })
    }
}
