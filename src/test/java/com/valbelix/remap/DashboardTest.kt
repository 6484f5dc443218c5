/*
 * Robolectric tests of the dashboard: the active and inactive mechanics pie chart, the year pages
 * (a state-wise list and a part-wise bar chart) and the filter screen. Each part loads from the
 * stub server, and the counts asserted follow the users that server holds, with some added by a
 * test. The filter test goes from the dashboard to FilterActivity, sends its result back, then
 * builds the dashboard that result reopens. Later tests rebuild or restore activities and
 * fragments, or fail requests, and check that loading carries on with the same filter.
 */
package com.valbelix.remap

import android.os.Looper.getMainLooper
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarData
import com.google.gson.JsonObject
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.activity.DashboardActivity
import com.valbelix.remap.activity.FilterActivity
import com.valbelix.remap.activity.UsersListingActivity
import com.valbelix.remap.fragment.DashboardFragment
import com.valbelix.remap.fragment.PartWiseFragment
import com.valbelix.remap.fragment.StateWiseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DashboardTest : AppTest() {

    /**
     * setup runs the activity through create, start and resume, so the drawer and charts exist.
     */
    private fun dashboard(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

    @Test
    fun dashboardChartsTheMechanicsAndASliceOpensTheirList() {
        signIn("ho.admin", "100001")
        val dashboard = dashboard()
        assertEquals("Head Office", dashboard.findViewById<TextView>(R.id.tvProfileName).text.toString())

        val chart = dashboard.findViewById<PieChart>(R.id.pieChart)
        // The chart's data comes from a server answer on another thread, so the test waits for it.
        waitFor { chart.data != null }
        val set = chart.data.dataSet
        // Under ho.admin: three mechanics credited within 90 days, three not.
        assertEquals(listOf("Active Mechanics (3)", "Inactive Mechanics (3)"), (0 until set.entryCount).map { set.getEntryForIndex(it).label })

        // A tap up and left of the centre falls in the second (inactive) slice.
        val time = SystemClock.uptimeMillis()
        // Only ACTION_UP is sent; a point at a quarter of the width and 40% of the height lands in
        // the inactive slice.
        chart.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, chart.width * 0.25f, chart.height * 0.4f, 0))
        val listing = shadowOf(dashboard).nextStartedActivity
        assertEquals(UsersListingActivity::class.java.name, listing.component!!.className)
        val filter = listing.getSerializableExtra("FILTER") as FilterReq
        // The inactive slice opens the listing with active set to 0, scoped to the signed-in
        // user's id, 1.
        assertEquals(0, filter.active)
        assertEquals(1L, filter.loginUserId)
    }

    @Test
    fun yearPagesShowStatesAndPartsForTheChosenYear() {
        signIn("ho.admin", "100001")
        val dashboard = dashboard()
        // The two year pages are child fragments of the dashboard fragment found by its tag.
        fun pages() = dashboard.supportFragmentManager.findFragmentByTag(DashboardFragment.TAG)!!.childFragmentManager.fragments
        waitFor { pages().size == 2 }
        val pages = pages()
        val stateWise = pages.first { it is StateWiseFragment }.view!!
        val partWise = pages.first { it is PartWiseFragment }.view!!
        val states = stateWise.findViewById<ListView>(R.id.lvStateWise)
        val bars = partWise.findViewById<BarChart>(R.id.hbarchart)
        // The list and the bar chart load separately, so the wait needs both.
        waitFor { states.adapter != null && bars.data != null }

        // The year spinner starts on "ALL".
        assertEquals("ALL", stateWise.findViewById<Spinner>(R.id.spYear).selectedItem)
        val row = states.adapter.getView(0, null, states)
        assertEquals("Maharashtra", row.findViewById<TextView>(R.id.tvStateName).text.toString())
        // Row texts are built from string resources with the count and points filled in.
        assertEquals(dashboard.getString(R.string.row_registered_count, "3"), row.findViewById<TextView>(R.id.tvRegisteredCount).text.toString())
        assertEquals(dashboard.getString(R.string.row_points, "400"), row.findViewById<TextView>(R.id.tvPoints).text.toString())
        assertEquals(3, states.adapter.count)
        val set = (bars.data as BarData).dataSets[0]
        // The x-axis formatter turns each bar index into its part number, four bars in all.
        assertEquals(listOf("570120", "570185", "581020", "590310"), (0 until set.entryCount).map { bars.xAxis.valueFormatter.getFormattedValue(it.toFloat(), bars.xAxis) })

        // Four years back nothing was registered or credited.
        for (page in listOf(stateWise, partWise)) {
            val spYear = page.findViewById<Spinner>(R.id.spYear)
            // The last entry of each page's year spinner is the oldest year.
            spYear.setSelection(spYear.count - 1, false)
        }
        waitFor { states.adapter.count == 0 && partWise.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        // With nothing to show, the page shows its empty view and hides the bar chart.
        assertEquals(View.GONE, bars.visibility)
    }

    @Test
    fun filterReturnsTheChosenUserAndTheDashboardReopensForIt() {
        // Users are added straight into the server's state, so later requests in the test see
        // them.
        fun add(id: Int, userId: String, userType: String, name: String, parent: Int) = server.state().getAsJsonArray("users").add(JsonObject().apply {
            addProperty("id", id); addProperty("userId", userId); addProperty("userType", userType)
            addProperty("name", name); addProperty("intParentId", parent)
        })
        // A zone with no users under it, which makes the filter show no_users.
        add(99, "ro.east", "RO", "East Zone Office", 1)
        // A second distributor under apm.bengaluru, with one mechanic never credited.
        add(98, "dis.mysuru", "DIS", "Mysuru Parts", 7)
        add(97, "9876500097", "RET", "Idle Mechanic", 98)
        // Finds the entry by the User's name; first throws if no entry has that name.
        fun pick(spinner: Spinner, name: String) = spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as User).name == name }, false)
        // Returns the loginUserId chosen in the filter and the slice labels of the dashboard
        // reopened for it.
        fun filterFor(userId: String, password: String, choose: (FilterActivity) -> Unit): Pair<Long, List<String>> {
            signIn(userId, password)
            val dashboard = dashboard()
            dashboard.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
            val filterIntent = shadowOf(dashboard).nextStartedActivityForResult
            assertEquals(FilterActivity::class.java.name, filterIntent.intent.component!!.className)
            val filter = Robolectric.buildActivity(FilterActivity::class.java, filterIntent.intent).setup().get()
            choose(filter)
            filter.findViewById<View>(R.id.btnSearch).performClick()

            val result = shadowOf(filter)
            assertTrue(filter.isFinishing)
            // Delivers the filter's result code and intent to the dashboard, which answers by
            // starting a new DashboardActivity.
            shadowOf(dashboard).receiveResult(filterIntent.intent, result.resultCode, result.resultIntent)
            val reopened = shadowOf(dashboard).nextStartedActivity
            assertEquals(DashboardActivity::class.java.name, reopened.component!!.className)
            val scoped = Robolectric.buildActivity(DashboardActivity::class.java, reopened).setup().get()
            // The reopened dashboard keeps the role's drawer: mechanic registration shown, the retailer list hidden.
            val menu = scoped.findViewById<NavigationView>(R.id.navigation_view).menu
            // Compares both visibilities as one pair, so a failure shows both.
            assertEquals(true to false, menu.findItem(R.id.menu_mechanic_registration).isVisible to menu.findItem(R.id.view_retailer).isVisible)
            val chart = scoped.findViewById<PieChart>(R.id.pieChart)
            waitFor { chart.data != null }
            val set = chart.data.dataSet
            return (result.resultIntent.getSerializableExtra("FILTER") as FilterReq).loginUserId!! to (0 until set.entryCount).map { set.getEntryForIndex(it).label }
        }

        val ho = filterFor("ho.admin", "100001") { filter ->
            val zone = filter.findViewById<Spinner>(R.id.spZone)
            val asm = filter.findViewById<Spinner>(R.id.spASM)
            // Four entries, counting the added zone.
            waitFor { zone.count == 4 }
            pick(zone, "East Zone Office")
            waitFor { ShadowToast.getTextOfLatestToast() == filter.getString(R.string.no_users) }
            pick(zone, "South Zone Office")
            waitFor { asm.count == 2 }
            pick(asm, "Prakash Hegde")
            // Choosing the ASM loads the area managers; the filter returns user 5, ao.bengaluru.
            waitFor { filter.findViewById<Spinner>(R.id.spAreaManager).count == 2 }
        }
        // Under ao.bengaluru: two mechanics credited within 90 days, two not.
        assertEquals(5L to listOf("Active Mechanics (2)", "Inactive Mechanics (2)"), ho)

        val ao = filterFor("ao.bengaluru", "300005") { filter ->
            val areaManager = filter.findViewById<Spinner>(R.id.spAreaManager)
            val distributor = filter.findViewById<Spinner>(R.id.spDistributor)
            waitFor { areaManager.count == 2 }
            pick(areaManager, "Kiran Shetty")
            // Three entries, counting the added distributor.
            waitFor { distributor.count == 3 }
            pick(distributor, "Bengaluru Moto Parts")
        }
        // Under dis.bengaluru alone the idle mechanic of dis.mysuru is left out.
        assertEquals(9L to listOf("Active Mechanics (2)", "Inactive Mechanics (1)"), ao)
    }

    private fun pages(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentByTag(DashboardFragment.TAG)!!.childFragmentManager.fragments

    /** Waits until the chart and the state list are loaded and no progress is shown. */
    private fun loaded(activity: FragmentActivity): PieChart {
        fun chart() = activity.findViewById<PieChart>(R.id.pieChart)
        // Also waits until no dialog is showing, so a progress dialog from loading has closed.
        waitFor { chart()?.data != null && activity.findViewById<ListView>(R.id.lvStateWise)?.adapter != null && ShadowDialog.getShownDialogs().none { it.isShowing } }
        return chart()
    }

    @Test
    fun aDashboardRebuiltWhileLoadingCarriesOn() {
        signIn("ho.admin", "100001")
        val controller = Robolectric.buildActivity(DashboardActivity::class.java)
        // The first screen's answers arrive once it has been rebuilt.
        synchronized(server) { controller.setup().recreate() }
        loaded(controller.get())
    }

    /**
     * A filter for user 5 of type AO, shared by the restore tests.
     */
    private val filter = FilterReq().apply { loginUserId = 5L; loginUserType = "AO" }

    /** A host that keeps its restored fragment, as after the process is restored. */
    private fun restored(add: (FragmentManager) -> Unit) = Robolectric.buildActivity(FragmentActivity::class.java).setup().also {
        add(it.get().supportFragmentManager)
        shadowOf(getMainLooper()).idle()
    }.recreate().get()

    @Test
    fun aRestoredDashboardKeepsItsFilter() {
        signIn("ho.admin", "100001")
        // Under the filter the chart counts ao.bengaluru's mechanics, not those of the signed-in
        // ho.admin.
        val set = loaded(restored { DashboardFragment.start(android.R.id.content, it, filter) }).data.dataSet
        // Under ao.bengaluru: two mechanics credited within 90 days, one not.
        assertEquals(listOf("Active Mechanics (2)", "Inactive Mechanics (1)"), (0 until set.entryCount).map { set.getEntryForIndex(it).label })
    }

    @Test
    fun restoredYearPagesKeepTheirFilter() {
        signIn("ho.admin", "100001")
        // Each page is restored on its own host and must load with the filter it was created with.
        val states = restored { it.beginTransaction().add(android.R.id.content, StateWiseFragment.newInstance(filter)).commit() }
        waitFor { states.findViewById<ListView>(R.id.lvStateWise).adapter != null }
        val parts = restored { it.beginTransaction().add(android.R.id.content, PartWiseFragment.newInstance(filter)).commit() }
        waitFor { parts.findViewById<BarChart>(R.id.hbarchart).data != null }
    }

    @Test
    fun statesShowAgainAfterAFailedYear() {
        signIn("ho.admin", "100001")
        val dashboard = dashboard()
        loaded(dashboard)
        val page = pages(dashboard).first { it is StateWiseFragment }.view!!
        val spYear = page.findViewById<Spinner>(R.id.spYear)
        // The stored sign-in keeps the old password, so while the server holds another one the
        // year request fails and the empty view shows.
        server.user("ho.admin").addProperty("password", "changed")
        spYear.setSelection(1, false)
        waitFor { page.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
        server.user("ho.admin").addProperty("password", "100001")
        // With the password back, choosing a year again must show the list and hide the empty
        // view.
        spYear.setSelection(0, false)
        waitFor { page.findViewById<View>(R.id.lvStateWise).visibility == View.VISIBLE }
        assertEquals(View.GONE, page.findViewById<View>(R.id.empty).visibility)
    }
}
