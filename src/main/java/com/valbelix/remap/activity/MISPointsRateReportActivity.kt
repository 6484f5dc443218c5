/*
 * Shows a mechanic's points report for a mobile number and lets some users submit remarks about
 * it. The user that Paper stores under "user" decides the mode. For user type "RET"
 * (case-insensitive), the search field and remarks are hidden and the report for the user's own
 * number loads at once. Other users get the report for a number passed in the intent or typed into
 * the search field. Each request shows ProgressUtil's spinner, and every response path stops it,
 * either directly or through fillDetails or clearDetails.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.MisPointReport
import com.valbelix.loyaltylibrary.modal.kotlin.Remarks
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.onTextChanged
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_m_i_s_points_rate_report.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MISPointsRateReportActivity : BaseActivity() {
    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_m_i_s_points_rate_report)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.lbl_mis_points_rate_report)

        // Remarks stay hidden until processData receives a report with code "200" for a user who
        // is not "RET".
        hideRemarksSection()
        setForm()
        onClick()
    }

    private fun onClick() {
        btn_submit_remarks.setOnClickListener {
            processRemarks()
        }
    }

    private fun processRemarks() {
        // The checks run in order: empty remarks first, then the mobile number in the search
        // field, and the request is sent only when both pass.
        val remarksValue = et_remarks.text.toString().trim()

        if (remarksValue.isEmpty())
            ToastUtil.showToastmsg(this, "No remarks entered")
        else {
            val remarks = Remarks()
            val mobileNo = et_search_mobile_number.text.toString()
            if (AppUtils.isValidMobileNo(mobileNo)) {
                // The mechanic is identified by the typed mobile number itself, converted to a
                // Long.
                remarks.mechanicUserID = mobileNo.toLong()
                remarks.remarks = remarksValue
                submitRemarks(remarks)
            } else
                ToastUtil.showToastmsg(this, "Enter valid mobile number")
        }
    }

    private fun submitRemarks(remarks: Remarks) {
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        RestAPI.service(loginUser).updateRemarks(remarks).
                enqueue(object : Callback<Status> {
                    override fun onFailure(call: Call<Status>, t: Throwable) {
                        ToastUtil.showToastmsg(this@MISPointsRateReportActivity, getString(R.string.error_problem_occured))
                        ProgressUtil.stop()
                    }

                    override fun onResponse(call: Call<Status>, response: Response<Status>) {
                        val status: Status? = response.body()
                        // status is null when the body is missing, so the message passed on may be
                        // null.
                        ToastUtil.showToastmsg(this@MISPointsRateReportActivity, status?.message)
                        ProgressUtil.stop()
                    }
                })
    }

    private fun setForm() {
        // This "RET" check has to agree with the one in processData, or the remarks section could
        // appear for a user whose search field is hidden.
        val user: User = Paper.book().read("user")

        if (user.userType.equals("RET", true)) {
            hideFields()

            val mobileNo = user.mobileNo1
            // With no stored mobile number, nothing is requested and the report stays empty.
            mobileNo?.let { getPointsReportData(it) }
        }
        else {
            // A number passed in the intent is shown and loaded once. setText runs before the
            // listener below is attached, so it does not trigger a second fetch.
            val mobileNumber = intent.getStringExtra("mobileNumber")

            mobileNumber?.let {
                et_search_mobile_number.setText(mobileNumber)
                getPointsReportData(mobileNumber)
            }

            // Fetch the report as soon as a full 10-digit number has been typed
            et_search_mobile_number.onTextChanged {
                // Only an exact length of 10 fires. Typing the tenth digit sends one request, and
                // later edits fetch again only when the text returns to 10 characters.
                if (it.length == 10) {
                    if (AppUtils.isValidMobileNo(it))
                        getPointsReportData(it)
                    else
                        ToastUtil.showToastmsg(this, "Enter valid mobile number")
                }
            }
        }
    }

    private fun getPointsReportData(mobNo: String) {
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        RestAPI.service(loginUser).getPointsReport(mobNo).
                enqueue(object : Callback<MisPointReport> {
                    override fun onFailure(call: Call<MisPointReport>, t: Throwable) {
                        ToastUtil.showToastmsg(this@MISPointsRateReportActivity, getString(R.string.error_problem_occured))
                        ProgressUtil.stop()
                    }

                    override fun onResponse(call: Call<MisPointReport>, response: Response<MisPointReport>) {
                        processData(response.body())
                    }
                })
    }

    private fun processData(pointReport: MisPointReport?) {
        // A missing body or status gives a null code, which goes to the else branch like any code
        // other than "200".
        val responseCode = pointReport?.status?.code

        if (responseCode == "200") {
            showRemarksSection()

            // The section is shown and then hidden again for "RET" users, so only other user types
            // end up with remarks visible.
            val user: User = Paper.book().read("user")
            if (user.userType.equals("RET", true))
                hideRemarksSection()

            // The !! holds because code "200" can only have been read from a non-null report.
            fillDetails(pointReport!!)
        } else {
            clearDetails()
            hideRemarksSection()
            ToastUtil.showToastmsg(this, "No data found")
        }
    }

    private fun showRemarksSection() {
        remarks_section.visibility = View.VISIBLE
        btn_submit_remarks.visibility = View.VISIBLE
    }

    private fun hideRemarksSection() {
        // INVISIBLE keeps the views' space in the layout, so the form does not shift when the
        // section is toggled.
        remarks_section.visibility = View.INVISIBLE
        btn_submit_remarks.visibility = View.INVISIBLE
    }

    private fun clearDetails() {
        tv_mechanic_name.text = ""
        tv_pilot_tag.text = ""
        tv_date_range_8.text = ""
        tv_8_weeks_points.text = ""
        tv_date_range_4.text = ""
        tv_4_weeks_points.text = ""
        tv_8_weeks_average.text = ""
        tv_4_weeks_average.text = ""
        tv_points_growth.text = ""
        // Stopping the spinner here and in fillDetails is what ends the progress that
        // getPointsReportData starts when a response arrives.
        ProgressUtil.stop()
    }

    private fun fillDetails(pointReport: MisPointReport) {
        tv_mechanic_name.text = pointReport.mechanicName
        tv_pilot_tag.text = pointReport.pilotTag
        tv_date_range_8.text = getString(R.string.date, pointReport.fromDate8week, pointReport.currentDate)
        tv_8_weeks_points.text = pointReport.totalPointsIn8Weeks.toString()
        tv_date_range_4.text = getString(R.string.date, pointReport.fromDate4week, pointReport.currentDate)
        tv_4_weeks_points.text = pointReport.totalPointsIn4Weeks.toString()
        tv_8_weeks_average.text = pointReport.movingAverageIn8Weeks.toString()
        tv_4_weeks_average.text = pointReport.movingAverageIn4Weeks.toString()
        // A percent sign is appended, so a pointsGrowth of 12 displays as 12%.
        tv_points_growth.text = "${pointReport.pointsGrowth}%"
        ProgressUtil.stop()
    }

    private fun hideFields() {
        et_search_mobile_number.visibility = View.INVISIBLE
        remarks_section.visibility = View.INVISIBLE
        btn_submit_remarks.visibility = View.INVISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home arrow goes back. Other items go straight to the default handling.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
