/*
 * Shows a mechanic's parts-scanning report, looked up by mobile number, and lets non-"RET" users
 * submit remarks against that number. onCreate calls setForm, which loads either the logged-in
 * retailer's own number or a number from the intent extra and from typing. getPartsReportData
 * fetches the report in the background, and processData then fills or clears the screen. A
 * progress indicator is shown before each request and stopped in the failure callback, in
 * fillDetails or in clearDetails. The remarks section starts hidden and appears only after a
 * successful load for a non-"RET" user.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.MisPartsReport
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
import kotlinx.android.synthetic.main.activity_m_i_s_unique_parts_report.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MISUniquePartsReportActivity : BaseActivity() {

    override fun getChild(): Activity = this@MISUniquePartsReportActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_m_i_s_unique_parts_report)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.lbl_mis_unique_parts_report))
        // Hidden first so nothing can be submitted until a report has loaded successfully.
        hideRemarksSection()
        setForm()
        onClick()
    }

    private fun onClick() {
        btn_submit_remarks.setOnClickListener {
            processRemarks()
        }
    }

    /**
     * The mechanic ID comes from the search field's current text, not from the number last loaded.
     * For example, "9876543210" passes isValidMobileNo and becomes 9876543210L; empty remarks are
     * rejected before the number is checked.
     */
    private fun processRemarks() {
        val remarkText = et_remarks.text.toString().trim()
        if (remarkText.isEmpty()) {
            ToastUtil.showToastmsg(this, "No remarks entered")
        } else {
            val remark = Remarks()
            val mobNO = et_search_mobile_number.text.toString()
            if (AppUtils.isValidMobileNo(mobNO)) {
                remark.mechanicUserID = mobNO.toLong()
                remark.remarks = remarkText
                submitRemarks(remark)
            } else {
                ToastUtil.showToastmsg(this, "Enter valid mobile number")
            }
        }
    }

    /**
     * Any response shows the server's status message. If the body is missing, status?.message is
     * null and that null is what gets passed to the toast.
     */
    private fun submitRemarks(remark : Remarks) {
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        val call = RestAPI.service(loginUser).updateRemarks(remark)
        call.enqueue(object : Callback<Status> {
            override fun onFailure(call: Call<Status>, t: Throwable) {
                ToastUtil.showToastmsg(this@MISUniquePartsReportActivity, getString(R.string.error_problem_occured))
                ProgressUtil.stop()
            }

            override fun onResponse(call: Call<Status>, response: Response<Status>) {
                val status = response.body()
                ToastUtil.showToastmsg(this@MISUniquePartsReportActivity, status?.message)
                ProgressUtil.stop()
            }

        })

    }

    private fun setForm() {
        val user = Paper.book().read<User>("user")
        if (user.userType.equals("RET", true)) {
            hideFields()
            val mobileNo = user.mobileNo1
            if (mobileNo != null) {
                getPartsReportData(mobileNo)
            }
        } else {
            // The extra is written into the field before the text listener is attached below, so
            // the prefill triggers exactly one fetch, not two.
            val mobNum = intent.getStringExtra("mobileNumber")
            if (mobNum != null) {
                et_search_mobile_number.setText(mobNum)
                getPartsReportData(mobNum)
            }
            // A fetch fires only when the text is exactly 10 characters long; 9 characters do
            // nothing, and an 11th character does not refetch.
            et_search_mobile_number.onTextChanged { mobileNo ->
                if (mobileNo.length == 10) {
                    if (AppUtils.isValidMobileNo(mobileNo))
                        getPartsReportData(mobileNo)
                    else
                        ToastUtil.showToastmsg(this, "Enter valid mobile number")
                }
            }
        }
    }

    private fun getPartsReportData(mobNo: String) {
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        val call = RestAPI.service(loginUser).getPartsReport(mobNo)
        call.enqueue(object : Callback<MisPartsReport> {
            override fun onFailure(call: Call<MisPartsReport>, t: Throwable) {
                ToastUtil.showToastmsg(this@MISUniquePartsReportActivity, getString(R.string.error_problem_occured))
                ProgressUtil.stop()
            }

            // Progress is not stopped here directly, because processData always ends in
            // fillDetails or clearDetails, and both of them stop it.
            override fun onResponse(call: Call<MisPartsReport>, response: Response<MisPartsReport>) {
                processData(response.body())
            }
        })
    }


    private fun processData(partsReport: MisPartsReport?) {
        // Only the string code "200" counts as success. A null body or a null status falls into
        // the else branch and clears the screen.
        if (partsReport?.status?.code == "200") {
            showRemarksSection()
            val user = Paper.book().read<User>("user")
            // "RET" users never get the remarks section; it is shown above and immediately hidden
            // again.
            if (user.userType.equals("RET", true)) {
                hideRemarksSection()
            }
            fillDetails(partsReport)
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
        // INVISIBLE rather than GONE, so the layout keeps its space and the other views do not
        // shift.
        remarks_section.visibility = View.INVISIBLE
        btn_submit_remarks.visibility = View.INVISIBLE
    }

    private fun clearDetails() {
        tv_mechanic_name.text = ""
        tv_pilot_tag.text = ""
        tv_date_range_8.text = ""
        tv_8_weeks_lines.text = ""
        tv_date_range_4.text = ""
        tv_4_weeks_lines.text = ""
        tv_8_weeks_average.text = ""
        tv_4_weeks_average.text = ""
        tv_lines_growth.text = ""
        ProgressUtil.stop()
    }

    private fun fillDetails(partsReport: MisPartsReport) {
        tv_mechanic_name.text = partsReport.mechanicName
        tv_pilot_tag.text = partsReport.pilotTag
        // The date string resource takes two arguments: the start of the 8-week window and the
        // current date.
        tv_date_range_8.text = getString(R.string.date,partsReport.fromDate8week,partsReport.currentDate)
        tv_8_weeks_lines.text = partsReport.totalPartsScannedIn8Weeks.toString()
        tv_date_range_4.text = getString(R.string.date,partsReport.fromDate4week,partsReport.currentDate)
        tv_4_weeks_lines.text = partsReport.totalPartsScannedIn4Weeks.toString()
        tv_8_weeks_average.text = partsReport.movingAveragePartIn8Weeks.toString()
        tv_4_weeks_average.text = partsReport.movingAveragePartIn4Weeks.toString()
        // The growth value is shown with a percent sign, so 12.5 is displayed as "12.5%".
        tv_lines_growth.text = partsReport.pointsGrowth.toString() + "%"
        ProgressUtil.stop()
    }

    /**
     * For retailers the search field is hidden and no text listener is attached in setForm, so
     * only their own number is ever loaded.
     */
    private fun hideFields() {
        et_search_mobile_number.visibility = View.INVISIBLE
        remarks_section.visibility = View.INVISIBLE
        btn_submit_remarks.visibility = View.INVISIBLE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow enabled in onCreate acts like back. The item is still passed to super,
        // and super's result is returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

}
