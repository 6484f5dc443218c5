/*
 * Tests of a mechanic's own home screen and the screens it opens: tier and alert count, the alerts
 * list, the points balance, and verifying and submitting coupon codes. home signs in as mechanic
 * 9876500010 and builds the dashboard; open taps one of its actions, checks which screen was
 * started and builds that screen from the started intent. Every tap idles the main looper before
 * the next step. rows renders each adapter row again and joins its visible texts, so assertions
 * compare plain strings.
 */
package com.valbelix.remap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderActivity
import com.valbelix.remap.activity.AlertsActivity
import com.valbelix.remap.activity.MechanicBalanceCheckActivity
import com.valbelix.remap.activity.MechanicDashboardActivity
import com.valbelix.remap.activity.MechanicManageUPIActivity
import com.valbelix.remap.constants.Constants
import com.valbelix.remap.util.ProgressUtil
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

class MechanicHomeTest : AppTest() {

    private fun home(): Activity {
        // A mechanic signs in with their mobile number.
        signIn("9876500010", "500010")
        return Robolectric.buildActivity(MechanicDashboardActivity::class.java).setup().get()
    }

    /** Runs what the taps posted: ButterKnife lets no view be clicked again until its post has run. */
    @After
    fun idle() = shadowOf(getMainLooper()).idle()

    private fun tap(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Without this idle, a second tap in the same test would be swallowed by ButterKnife's
        // guard.
        idle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Taps the home's action and starts the screen that it opened, with the extras it sent. */
    private fun <T : Activity> open(home: Activity, action: Int, screen: Class<T>): T {
        tap(home, action)
        val intent = shadowOf(home).nextStartedActivity
        // Fails early when the action opened a different screen than expected.
        assertEquals(screen.name, intent.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The visible texts of each row of the list. */
    private fun rows(list: ListView): List<String> = (0 until list.adapter.count).map { i ->
        val row = list.adapter.getView(i, null, list) as ViewGroup
        (0 until row.childCount).map { row.getChildAt(it) as TextView }.filter { it.visibility == View.VISIBLE }
            .joinToString(" ") { it.text }
    }

    @Test
    fun homeShowsTheMechanicTierAndAlertCount() {
        val home = home()
        assertEquals("Ravi Patil", text(home, R.id.actvUserName))
        assertEquals("9876500010", text(home, R.id.actvMobileNumber))
        assertEquals("Gold", text(home, R.id.tvTier))
        // The alert count arrives from the server after the screen is built.
        waitFor { text(home, R.id.actvAlert) == "Alerts(1)" }

        // Each pass changes the stored tier and builds a new home. Lower-case "platinum" still
        // shows "Platinum", and the empty tier shows "Silver".
        for ((tier, label) in listOf("platinum" to "Platinum", "Silver" to "Silver", "Diamond" to "Diamond", "" to "Silver")) {
            server.user("9876500010").addProperty("tier", tier)
            assertEquals(label, text(home(), R.id.tvTier))
        }
    }

    @Test
    fun alertsListTheNotificationsAndResetTheCount() {
        val home = home()
        waitFor { text(home, R.id.actvAlert) == "Alerts(1)" }
        val alerts = open(home, R.id.actvAlert, AlertsActivity::class.java)
        // Opening the alerts clears the count from the home's label.
        assertEquals("Alerts", text(home, R.id.actvAlert))
        val list = alerts.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        // substringBeforeLast drops the last space-separated word of each row, so only the leading
        // texts are compared.
        assertEquals(listOf("New scheme Double points on part 590310 this month", "Welcome Welcome to the parts loyalty programme"),
            rows(list).map { it.substringBeforeLast(" ") })

        // Mechanic 9876500012 has no notifications; the alerts screen is built without an intent.
        signIn("9876500012", "500012") // no notifications
        val empty = Robolectric.buildActivity(AlertsActivity::class.java).setup().get()
        waitFor { empty.findViewById<View>(R.id.tvNodata).visibility == View.VISIBLE }
    }

    @Test
    fun balanceCheckShowsThePoints() {
        val balance = open(home(), R.id.actvBalanceCheck, MechanicBalanceCheckActivity::class.java)
        waitFor { text(balance, R.id.tvPointsBalance) == "170" }
        // 340 accumulated less 150 redeemed less 20 lapsed gives the 170 balance.
        assertEquals(listOf("340", "150", "20"), listOf(R.id.tvPointsAccumulated, R.id.tvPointsRedeemed, R.id.tvLapsedPoints).map { text(balance, it) })
        // SimpleDateFormat uses the default locale, so the month abbreviation follows it.
        assertEquals("Points as on " + SimpleDateFormat("dd-MMM-yyyy").format(Date()), text(balance, R.id.tvPointsDate))
    }

    @Test
    fun verifyChecksTypedAndScannedCodes() {
        val verify = open(home(), R.id.actvVerifyUPI, MechanicManageUPIActivity::class.java)
        // In verify mode there is nothing to submit, so the submit button is gone.
        assertEquals(View.GONE, verify.findViewById<View>(R.id.acbtnSubmitUPI).visibility)
        val code = verify.findViewById<EditText>(R.id.etScanCode)
        tap(verify, R.id.ivVerify)
        assertEquals("Enter the code", code.error)
        code.setText("CPN2000000")
        tap(verify, R.id.ivVerify)
        // "CPN2000000" has 10 characters, one short of the 11 required.
        assertEquals("The code must be 11 characters long", code.error)

        val list = verify.findViewById<ListView>(R.id.listView)
        code.setText("CPN20000001")
        tap(verify, R.id.ivVerify)
        waitFor { list.adapter?.count == 1 }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tap(verify, R.id.ivScan)
        // Robolectric records activities started for a result here too, which is why receiveResult
        // can answer this intent.
        val scan = shadowOf(verify).nextStartedActivity
        assertEquals(BarcodeReaderActivity::class.java.name, scan.component!!.className)
        shadowOf(verify).receiveResult(scan, Activity.RESULT_OK,
            Intent().putExtra(BarcodeReaderActivity.KEY_CAPTURED_BARCODE, Barcode("CPN10000001")))
        tap(verify, R.id.ivVerify)
        waitFor { list.adapter.count == 2 }

        code.setText("CPN99999999")
        tap(verify, R.id.ivVerify)
        waitFor { list.adapter.count == 3 }
        // Verifying shows three outcomes: a genuine code with its part and points, a used code,
        // and a code that is not genuine.
        assertEquals(listOf("CPN20000001 Genuine Part Genuine part 570120, 50 points", "CPN10000001 Already Used",
            "CPN99999999 Not genuine"), rows(list))
    }

    @Test
    fun submittedCodesAreListedAndCreditThePoints() {
        val home = home()
        val submit = open(home, R.id.actvMangeUPI, MechanicManageUPIActivity::class.java)
        val button = submit.findViewById<TextView>(R.id.acbtnSubmitUPI)
        // With no codes queued, submit starts disabled.
        assertFalse(button.isEnabled)
        for (code in listOf("CPN20000001", "CPN20000002")) {
            submit.findViewById<EditText>(R.id.etScanCode).setText(code)
            tap(submit, R.id.ivVerify)
        }
        // The label counts the queued codes: two verified codes give "(2)", and after submitting
        // it drops back to "(0)".
        assertEquals("(2) Submit codes", button.text.toString())
        tap(submit, R.id.acbtnSubmitUPI)
        val list = submit.findViewById<ListView>(R.id.listView)
        waitFor { list.adapter != null }
        assertEquals(listOf("CPN20000001 Valid Points 50.0", "CPN20000002 Valid Points 40.0"), rows(list))
        assertEquals("(0) Submit codes", button.text.toString())

        val balance = open(home, R.id.actvBalanceCheck, MechanicBalanceCheckActivity::class.java)
        // 170 plus the 50 and 40 points just credited gives 260.
        waitFor { text(balance, R.id.tvPointsBalance) == "260" }
    }

    @Test
    fun answersReachingARecreatedScreenAreDropped() {
        // The server holds its answers until the screen has been recreated, as on a rotation.
        signIn("9876500010", "500010")
        // The first pass submits (IS_VERIFY false) and the second only verifies; in each, the
        // answers are held until the screen has been recreated.
        for (verifying in listOf(false, true)) {
            val codes = Robolectric.buildActivity(MechanicManageUPIActivity::class.java, Intent().putExtra(Constants.IS_VERIFY, verifying)).setup()
            codes.get().findViewById<EditText>(R.id.etScanCode).setText("CPN20000001")
            synchronized(server) {
                tap(codes.get(), R.id.ivVerify)
                if (!verifying) codes.get().findViewById<View>(R.id.acbtnSubmitUPI).performClick()
                codes.recreate()
            }
            // Each late answer must still leave no progress showing.
            waitFor { !ProgressUtil.isShowing() }
        }
        val balance = Robolectric.buildActivity(MechanicBalanceCheckActivity::class.java)
        // The balance screen's own answer also arrives after recreation, and the new instance must
        // show it.
        synchronized(server) { balance.setup().recreate() }
        // 220 is 170 plus the 50 points of the one code submitted in the first pass; verifying
        // credits nothing.
        waitFor { text(balance.get(), R.id.tvPointsBalance) == "220" }
    }
}
