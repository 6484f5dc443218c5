/*
 * Lets a user collect up to five coupon codes, by camera scan or typed entry, and submit them
 * together for a mechanic, then lists the result for each code. Scanning runs a camera permission
 * check and then an external barcode reader activity, and a valid scanned code is only placed in
 * the text field. The verify icon moves the field's code into the pending barcodes list. Submit
 * builds a CaptureSale from those barcodes and the mechanic's mobile number, sends it through the
 * logged-in user's service, and turns the response into CouponStatus rows. Create the fragment
 * through start, because submit reads the mechanic from the arguments Bundle.
 */
package com.valbelix.remap.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView

import com.google.android.gms.vision.barcode.Barcode
import com.notbytes.barcode_reader.BarcodeReaderActivity
import com.valbelix.loyaltylibrary.modal.CaptureResponse
import com.valbelix.loyaltylibrary.modal.CaptureSale
import com.valbelix.loyaltylibrary.modal.java.CouponStatus
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.PermissionUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.view.adapter.CouponStatusAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageUPIFragment : BaseFragment() {

    /**
     * Counts codes added since the last successful submission; only processCouponList resets it to
     * zero.
     */
    private var count = 0
    private var mechanic: Mechanic? = null

    /**
     * Request code that onActivityResult checks to recognise the barcode reader's result.
     */
    private val BARCODE_READER_ACTIVITY_REQUEST = 1208
    /**
     * Result rows shown in the list. Each successful submission appends to it and nothing here
     * clears it, so rows from earlier submissions stay listed.
     */
    private val couponStatuses = ArrayList<CouponStatus>()
    /**
     * Codes waiting to be submitted; addCoupons caps it at five.
     */
    private val barcodes = ArrayList<String>()

    override fun getChild(): Fragment = this

    /**
     * Click handlers are attached here because the inflated view already exists at this point.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onClicks()
        setHasOptionsMenu(true)

        view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI)!!.visibility = View.VISIBLE

        // On a fresh instance count is 0, so Submit stays disabled until the first code is added.
        if (count == 0) {
            view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI)!!.isEnabled = false
        }

        // With no result rows yet, this shows the empty-state text instead of the list.
        showLast5Transactions()
    }

    private fun onClicks() {

        view!!.findViewById<ImageView>(R.id.ivScan).setOnClickListener {
            scan()
        }


        view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).setOnClickListener {
            submitUPIs()
        }

        view!!.findViewById<ImageView>(R.id.ivVerify).setOnClickListener {
            addCoupons()
        }
    }

    private fun setMechanic(mechanic: Mechanic) {
        this.mechanic = mechanic
    }

    private fun scan() {

        // Runtime camera permission applies only from API 23; below that it is granted at install.
        // When permission is requested, this method does not launch the scanner, so the user taps
        // the scan icon again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Requesting runtime permission

            if (PermissionUtils.isPermissionGranted(activity!!, Manifest.permission.CAMERA)) {
                scanOnClickOuter()
            } else {
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.CAMERA),
                        PermissionUtils.REQUEST_CAMERA_PERMISSION)
            }
        } else {
            scanOnClickOuter()
        }
    }

    private fun scanOnClickOuter() {
        // Flash follows the state of the use_flash checkbox at the moment of the tap.
        val intent = BarcodeReaderActivity.getLaunchIntent(context, true, view!!.findViewById<CheckBox>(R.id.use_flash).isChecked)
        startActivityForResult(intent, BARCODE_READER_ACTIVITY_REQUEST)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed scan is ignored silently.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == BARCODE_READER_ACTIVITY_REQUEST && data != null) {
            val barcode = data.getParcelableExtra<Barcode>(BarcodeReaderActivity.KEY_CAPTURED_BARCODE)
            val result = barcode.rawValue

            // Same length rules as addCoupons. For example, a 10-character scan shows the length
            // error, while an 11-character scan fills the field and still needs a tap on verify.
            if (result.trim().length == 0) {
                ToastUtil.showToastmsg(activity, R.string.error_enter_qr_code)
            } else if (result.length != 11) {
                ToastUtil.showToastmsg(activity, R.string.error_qr_code_lenth)
            } else {
                view!!.findViewById<EditText>(R.id.etScanCode).setText("")
                view!!.findViewById<EditText>(R.id.etScanCode).setText(result)
            }
        }
    }

    private fun addCoupons() {
        var couponCode = view!!.findViewById<EditText>(R.id.etScanCode).text.toString()
        // Trimming means pasted spaces do not count toward the required 11 characters.
        couponCode = couponCode.trim()

        if (couponCode.length == 0) {
            ToastUtil.showToastmsg(activity, R.string.error_enter_qr_code)
        } else if (couponCode.length != 11) {
            ToastUtil.showToastmsg(activity, R.string.error_qr_code_lenth)
        } else if (barcodes.size == 5) {
            view!!.findViewById<EditText>(R.id.etScanCode).setText("")
            ToastUtil.showToastmsg(activity, R.string.maximum_5_barcodes)
        } else {
            // Adding a code enables Submit and relabels it with the pending total. After a third
            // code, for example, the label starts with "(3) ".
            view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).isEnabled = true
            barcodes.add(couponCode)
            view!!.findViewById<EditText>(R.id.etScanCode).setText("")
            count++

            view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).setText("(" + barcodes.size +
                    ") " + getString(R.string.lbl_submit_codes))
        }
    }

    private fun submitUPIs() {
        AppUtils.hideKeyboard(activity!!)

        // The button is hidden while the request runs so it cannot be tapped twice. Every exit
        // path below shows it again while the fragment is added.
        view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.GONE
        ProgressUtil.show(activity)

        // Each early exit stops the progress indicator and shows the button again, so the screen
        // does not stay locked.
        if (!com.valbelix.loyaltylibrary.util.AppUtils.isNetworkAvailable(activity!!)) {
            ProgressUtil.stop()
            view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE
            ToastUtil.showToastmsg(activity, R.string.error_network)

        } else if (barcodes.size == 0) {
            view!!.findViewById<EditText>(R.id.etScanCode).requestFocus()
            ProgressUtil.stop()
            view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE
            view!!.findViewById<EditText>(R.id.etScanCode).error = getString(R.string.error_enter_qr_code)
        } else {
            // The request is sent through the service built for the logged-in user, while the sale
            // itself carries the mechanic's number.
            val user = CacheUtils.getLoginUser()
            val mechanicPhone = User()
            // start keeps the mechanic in the arguments, so a recreated fragment has it too.
            mechanicPhone.mobileNo1 = (arguments!!.getSerializable("MECHANIC") as Mechanic).mobileNo
            val sale = CaptureSale()
            sale.barcodes = barcodes
            sale.user = mechanicPhone
            // The reporting channel is taken from a string resource.
            sale.reportedThrough = getString(R.string.lbl_app)

            RestAPI.service(user).sale(sale).enqueue(object : Callback<List<CaptureResponse>> {

                override fun onResponse(call: Call<List<CaptureResponse>>, response: Response<List<CaptureResponse>>) {

                    // The progress indicator is stopped before the isAdded check, so it is
                    // dismissed even if the fragment has left the screen. Returning early avoids
                    // touching a view that no longer exists.
                    ProgressUtil.stop()
                    if (!isAdded) return
                    view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE

                    val captureResponses = response.body()
                    // A null body or an empty list shows an error dialog. Pending barcodes are
                    // kept in that case, so the user can submit them again.
                    if (captureResponses != null && captureResponses.isNotEmpty()) {
                        processCouponList(captureResponses)

                        showLast5Transactions()
                    } else {
                        ProgressUtil.showDialogMessageOK(activity, getString(R.string.lbl_add_UNI),
                                getString(R.string.error_problem_occured), false)
                        view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE
                    }

                    view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE
                    ProgressUtil.stop()
                }

                // On a transport failure the pending barcodes are also kept for a retry.
                override fun onFailure(call: Call<List<CaptureResponse>>, t: Throwable) {
                    ProgressUtil.stop()
                    if (!isAdded) return
                    view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).visibility = View.VISIBLE
                    ProgressUtil.showDialogMessageOK(activity, getString(R.string.lbl_add_UNI),
                            getString(R.string.error_problem_occured), false)
                }
            })
        }
    }

    /**
     * Clears the pending codes and resets the counter and label to "(0) ". It then appends one
     * status row for each returned item.
     */
    private fun processCouponList(captureResponses: List<CaptureResponse>) {
        barcodes.clear()
        count = 0
        view!!.findViewById<EditText>(R.id.etScanCode).setText("")
        view!!.findViewById<AppCompatButton>(R.id.acbtnSubmitUPI).setText("(" + count + ") " +
                getString(R.string.lbl_submit_codes))
        for (res in captureResponses) {
            val status = CouponStatus()
            status.upiCode = res.barcode
            status.status = res.message
            // Points are stored as text for display. For example, a value of 50 becomes "50".
            status.points = res.pointsRedeemed.toString()

            if (TextUtils.isEmpty(status.status)) {
                status.status = res.message
            }
            this.couponStatuses.add(status)
        }

        // A new adapter is built over the whole accumulated list each time.
        val adapter = CouponStatusAdapter(activity, this.couponStatuses)
        view!!.findViewById<ListView>(R.id.list).adapter = adapter
        view!!.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.actvNoCouponsScanned).visibility = View.GONE

        adapter.notifyDataSetChanged()
    }

    /**
     * Switches between the result list and the empty-state text, depending on whether any status
     * rows exist.
     */
    private fun showLast5Transactions() {

        if (couponStatuses.size != 0) {
            view!!.findViewById<AppCompatTextView>(R.id.actvNoCouponsScanned).visibility = View.GONE
            view!!.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.actvNoCouponsScanned).visibility = View.VISIBLE
            view!!.findViewById<ListView>(R.id.list).visibility = View.GONE
        }
    }

    override fun getLayOutView(): Int = R.layout.fragment_manage_upi_layout

    companion object {

        /**
         * Used as the fragment's tag in the replace transaction.
         */
        private val TAG = ManageUPIFragment::class.java.canonicalName

        /**
         * The mechanic is set on the instance after creation and kept in the arguments Bundle.
         */
        fun start(fragmentManager: FragmentManager, container: Int, mechanic: Mechanic) {
            // newInstance attaches an empty Bundle, so the arguments!! on the next line cannot
            // fail.
            val fragment = newInstance()
            fragment.setMechanic(mechanic)
            fragment.arguments!!.putSerializable("MECHANIC", mechanic)
            // Replaces whatever fragment is in the container. commit is asynchronous, so the
            // fragment's views are not created by the time start returns.
            fragmentManager.beginTransaction().replace(container, fragment, TAG).commit()
        }

        private fun newInstance(): ManageUPIFragment {
            val args = Bundle()
            val fragment = ManageUPIFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
