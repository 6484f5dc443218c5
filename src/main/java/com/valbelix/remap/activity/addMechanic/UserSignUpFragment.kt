/*
 * Collects a new retailer's personal details from a form, checks them one field at a time, and
 * writes accepted values onto the retailer object taken from CacheUtils.newRetailer. Once the
 * activity is created, the host title is set and the click listeners are wired. The Next button
 * runs validateInfo, which stops at the first failing field with a toast. When every check passes,
 * the data is cached, the keyboard hidden, and checkRetOrMobile sends the numbers and retailer
 * code to the server; only a response body with code "200" leads on to ResAddFragment.
 */
package com.valbelix.remap.activity.addMechanic

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.valbelix.loyaltylibrary.modal.ValidateMobileNumber
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.extensions.requireView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserSignUpFragment : Fragment() {

    private var mContext : Context? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = requireActivity() as AppCompatActivity
        activity.supportActionBar
        (requireActivity() as AddMechanicActivity).findViewById<TextView>(R.id.tvTitle)!!.text = getString(R.string.personal_details)
        // The listeners are attached here rather than in onCreateView because onClicks uses
        // requireView, which only succeeds once onCreateView has returned the inflated layout.
        onClicks()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_signup, container, false)
    }

    private fun onClicks() {

        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener{
            validateInfo()
        }

        requireView().findViewById<ImageView>(R.id.iv_dob).setOnClickListener {
            // The date picker is handed the tvDob TextView, and validateInfo later reads that same
            // view's text as the date of birth.
            AppUtils.getDate(requireContext(), requireView().findViewById(R.id.tvDob))
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mContext = context
    }

    private fun validateInfo() {

        val name = requireView().findViewById<EditText>(R.id.etName).text.toString().trim()
        val firmName = requireView().findViewById<EditText>(R.id.etFirmName).text.toString().trim()
        val retailerCode = requireView().findViewById<EditText>(R.id.etRetailerCode).text.toString().trim()
        val mobileNo = requireView().findViewById<EditText>(R.id.etMobileNo).text.toString().trim()
        val whatsappNo = requireView().findViewById<EditText>(R.id.etWhatsappNo).text.toString().trim()
        val dob = requireView().findViewById<TextView>(R.id.tvDob).text.toString().trim()
        val email = requireView().findViewById<EditText>(R.id.etEmail).text.toString().trim()

        // Fields are written onto addData as each check passes, so an early return leaves the
        // earlier assignments on it.
        val addData = CacheUtils.newRetailer

        if (name.isEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.enter_name))
            return
        } else {
            addData.retName = name
        }

        if (firmName.isEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.enter_firm_name))
            return
        } else {
            addData.retFirmName = firmName
        }

        if (retailerCode.isEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.enter_retailer_code))
            return
        } else {
            addData.retailerCode = retailerCode
        }

        if (mobileNo.isEmpty()) {
            AppUtils.showToast(requireContext(), getString(R.string.enter_mobileNo))
            return
        } else if (!AppUtils.isValidMobileNo(mobileNo)) {
            AppUtils.showToast(requireContext(), getString(R.string.enter_valid_mobileNo))
            return
        } else {
            addData.retMobileNo1 = mobileNo
            // The primary mobile number also serves as the user id.
            addData.strUserId = mobileNo
        }

        // The WhatsApp number is optional: an empty value skips both checks and is stored as an
        // empty string. A non-empty value must be valid and must differ from the primary number,
        // so mobile "9876543210" with WhatsApp "9876543210" is rejected.
        if (whatsappNo.isNotEmpty()) {
            if (!AppUtils.isValidMobileNo(whatsappNo)) {
                AppUtils.showToast(requireContext(), getString(R.string.enter_valid_mobileNo2))
                return
            } else if (mobileNo == whatsappNo) {
                AppUtils.showToast(requireContext(), getString(R.string.mobile_no2_mobile_no1))
                return
            }
        }
        addData.retMobileNo2 = whatsappNo

        // Unlike the optional fields, a date of birth is required, so an untouched tvDob stops
        // validation here.
        when {
            dob.isEmpty() -> {
                AppUtils.showToast(requireContext(),getString(R.string.select_dob))
                return
            }
            else -> {
                addData.retDob = dob
            }
        }

        // Email is optional in the same way as the WhatsApp number: an empty value is stored
        // without any format check.
        if (email.isNotEmpty()) {
            if (!AppUtils.isValidEmailAddress(email)) {
                AppUtils.showToast(requireContext(), getString(R.string.enter_valid_mail))
                return
            }
        }
        addData.retMailId = email

        // The data is cached before the server check, so it stays stored even if the server
        // rejects the numbers.
        CacheUtils.setAddRetailerData(addData)
        AppUtils.hideKeyboard(requireActivity())
        checkRetOrMobile(mobileNo, whatsappNo,retailerCode)
    }


    private fun checkRetOrMobile( mobileNumber: String, mobileNo2 : String,retailerCode : String) {
        val validateMobileNumber = ValidateMobileNumber()
        validateMobileNumber.mobileNo1 = mobileNumber
        validateMobileNumber.mobileNo2 = mobileNo2
        validateMobileNumber.retailerCode = retailerCode
        // The progress indicator is stopped on both the failure path and the response path, so it
        // never outlives the request.
        ProgressUtil.show(requireContext())
        val loginUser = CacheUtils.getLoginUser()

        RestAPI.service(loginUser).checkRetOrMobile(validateMobileNumber)
            .enqueue(object :
                Callback<Status> {
                override fun onFailure(call: Call<Status>, t: Throwable) {
                    ProgressUtil.stop()
                    AppUtils.showToast(requireContext(), getString(R.string.error_problem_occured))
                }

                override fun onResponse(call: Call<Status>, response: Response<Status>) {
                    ProgressUtil.stop()
                    // A missing body, such as on a non-success HTTP status, gets the generic error
                    // toast instead of a server message.
                    if (response.body() != null) {
                        val res = response.body()!!
                        // The code is compared as the string "200"; any other code shows the
                        // server's own message and keeps the user on this form.
                        if (res.code == "200") {
                            navigateToNext()
                        }
                        else {
                            AppUtils.showToast(requireContext(), res.message!!)
                        }
                    } else {
                        AppUtils.showToast(requireContext(), getString(R.string.error_problem_occured))
                    }
                }
            })
    }

    /**
     * The next screen is added into R.id.content of the host AddMechanicActivity, passing this
     * fragment and keepCurrent = true to addFragment.
     */
    fun navigateToNext() {
        val resAddFragment = ResAddFragment()
        addFragment(requireActivity() as AddMechanicActivity, resAddFragment, R.id.content, this,keepCurrent = true)
    }
}
