/*
 * Collects the "Others" details of a new mechanic (week-off day, preferred call time, tele-calling
 * agreement, distance, subscription part, part number and quantity, ID proof) and finishes the add
 * flow hosted by AddMechanicActivity. The draft retailer lives in CacheUtils: setUI fills the form
 * from it, and validateInfo writes form values back to it. On Next, validateInfo checks the fields
 * and caches the draft. submitRetailerData then starts uploadPhotos, which sends the cached photos
 * in the background and, on success, hands off to addRetailer for the REST call and the success
 * dialog. On a back press, the activity calls onBackClickedOtherFragment, which saves the draft
 * without validating it.
 */
package com.valbelix.remap.activity.addMechanic

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.desmond.squarecamera.CameraActivity
import com.valbelix.loyaltylibrary.modal.AddRetailer
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.Status1
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.PermissionUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.extensions.requireView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnBackEvent so the host activity can tell this fragment about a back press before it
 * leaves the screen.
 */
class OtherInfoFragment : Fragment(), OnBackEvent {

    /**
     * Set in onAttach. Every later use applies !!, so it must not be read before the fragment is
     * attached.
     */
    private var mContext: Context? = null

    /**
     * Runs after onCreateView, so requireView() already returns the inflated layout that setUI and
     * onClicks look up. The title view belongs to the activity, which is why it is looked up on
     * the activity rather than on this fragment's view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val title = (activity as AddMechanicActivity).findViewById<TextView>(R.id.tvTitle)
        title.text = "Others"
        setUI()
        onClicks()
    }

    /**
     * Passing false stores whatever has been typed so far without showing validation toasts. The
     * user can then go back and return to a partly filled form.
     */
    override fun onBackClickedOtherFragment() {
        validateInfo(false)
    }

    /**
     * Restores the text fields and the preferred time from the cached draft. The week-off day,
     * ID-proof type, agreement radio buttons and distance are not restored from it. The spinners
     * are given fresh adapters each time, so their selection starts at the first entry.
     */
    private fun setUI() {
        val retailer = CacheUtils.getNewRetailer()
        AppUtils.checkNullAndSetEditText(requireView().findViewById(R.id.etNoOfSubscriptionPart), retailer.noOfSubscirptionPart, "")
        AppUtils.checkNullAndSetEditText(requireView().findViewById(R.id.etPartNo), retailer.partNo, "")
        AppUtils.checkNullAndSetEditText(requireView().findViewById(R.id.etPartQty), retailer.partQty, "")
        AppUtils.checkNullAndSetEditText(requireView().findViewById(R.id.etIdProofNo), retailer.idProofNo, "")
        AppUtils.checkNullAndSetText(requireView().findViewById(R.id.tvPreferredTime), retailer.prefTimeOfCall, "")

        setWeekDaySpinner()
        setIdProofType()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_other_info, container, false)
    }

    private fun onClicks() {
        // Next runs full validation. Only if every check passes does it continue to the upload and
        // submit chain.
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
            validateInfo(true)
        }
        requireView().findViewById<LinearLayout>(R.id.llPrefTimeOfCall).setOnClickListener {
            // Opens a time picker through AppUtils, which writes the chosen time into
            // tvPreferredTime. validateInfo later reads the time back from that TextView's text.
            AppUtils.getTime(mContext!!, requireView().findViewById<TextView>(R.id.tvPreferredTime))
        }
    }

    /**
     * Registers this fragment as the activity's backClick handler. The cast and the !! fail if the
     * fragment is attached to any activity other than AddMechanicActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        val newRetailerActivity = activity as AddMechanicActivity?
        newRetailerActivity!!.backClick = this
    }

    private fun takePhotoFromCamera(requestCode: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isPermissionGranted(
                            context!!,
                            Manifest.permission.CAMERA
                    )
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
                        startActivityForResult(takePictureIntent, requestCode)
                    }
                } else {
                    val intent = Intent(context!!, CameraActivity::class.java)
                    startActivityForResult(intent, requestCode)
                }
            } else {
                ActivityCompat.requestPermissions(
                        activity!!,
                        arrayOf(Manifest.permission.CAMERA),
                        PermissionUtils.REQUEST_CAMERA_PERMISSION
                )
            }
        } else {
            //For lower versions
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(takePictureIntent, requestCode)
        }
    }

    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    /**
     * Reads every input once and then takes one of two paths. With moveNext true, checks run in
     * order and the first failure shows a toast and returns before anything is cached. With
     * moveNext false, only non-empty optional values are copied and the draft is cached unchecked.
     * Empty inputs never overwrite values already in the draft.
     */
    private fun validateInfo(moveNext: Boolean) {
        val newRetailer = CacheUtils.getNewRetailer()

        val tvPreferredTime = requireView().findViewById<TextView>(R.id.tvPreferredTime)
        val etDistFromDistributor = requireView().findViewById<EditText>(R.id.etDistFromDistributor)
        val etNoOfSubscriptionPart = requireView().findViewById<EditText>(R.id.etNoOfSubscriptionPart)
        val etPartNo = requireView().findViewById<EditText>(R.id.etPartNo)
        val etPartQty = requireView().findViewById<EditText>(R.id.etPartQty)

        val prefTimeOfCall = tvPreferredTime.text.toString().trim()
        // Unlike the other inputs, this value is not trimmed before it is converted to a number
        // below.
        val distFromDist = etDistFromDistributor.text.toString()
        val noOfSubsPart = etNoOfSubscriptionPart.text.toString().trim()
        val partNo = etPartNo.text.toString().trim()
        val partQty = etPartQty.text.toString().trim()
        val idProofType = requireView().findViewById<Spinner>(R.id.spIdProofType).selectedItem.toString().trim()
        val idProofNo = requireView().findViewById<EditText>(R.id.etIdProofNo).text.toString().trim()

        if (moveNext) {

            //Code to validate Fields - START
            val weekOffDay = requireView().findViewById<Spinner>(R.id.spWeekOffDay).selectedItem.toString()
            AppUtils.hideKeyboard(requireActivity())
            // Any spinner entry whose text contains "Select", in any letter case, counts as no
            // choice.
            if (weekOffDay.contains("Select", true)) {
                ToastUtil.showToastmsg(mContext!!, mContext!!.getString(R.string.select_week_off))
                return
            } else {
                newRetailer.retWeekoffDay = weekOffDay
            }
            if (!prefTimeOfCall.isEmpty()) {
                newRetailer.prefTimeOfCall = prefTimeOfCall
            } else {
                ToastUtil.showToastmsg(mContext!!, mContext!!.getString(R.string.please_enter_pref_time))
                return
            }

            // The agreement text is set before the group check below. If neither button is
            // checked, neither branch runs, and the check that follows stops the submit.
            if (requireView().findViewById<RadioButton>(R.id.rbAgree).isChecked) {
                newRetailer.agreeForRbpTeleCalling = "Agreed"
            } else if (requireView().findViewById<RadioButton>(R.id.rbDisagree).isChecked) {
                newRetailer.agreeForRbpTeleCalling = "Not Agreed"
            }

            // The distance is optional. When it is given, it is stored as an Int, for example "12"
            // becomes 12.
            if (!distFromDist.isEmpty()) {
                newRetailer.retDistFromDistributor = distFromDist.toInt()
            }
            // -1 is the RadioGroup value for no button checked. In that case the submit stops even
            // if every other field is valid.
            if (requireView().findViewById<RadioGroup>(R.id.radioAgreeOrDisagree).checkedRadioButtonId == -1) {
                ToastUtil.showToastmsg(mContext!!, mContext!!.getString(R.string.choose_agreement_for_rbp_enrollment))
                return
            }

            //Validate IdProof Details
            if (!noOfSubsPart.isEmpty()) {
                newRetailer.noOfSubscirptionPart = noOfSubsPart
            }
            if (!partNo.isEmpty()) {
                newRetailer.partNo = partNo
            }
            if (!partQty.isEmpty()) {
                newRetailer.partQty = partQty
            }
            // The ID-proof type and number are the last required checks. Both are needed before
            // the draft is cached and submitted.
            if (idProofType.contains("Select", true)) {
                ToastUtil.showToastmsg(mContext!!, mContext!!.getString(R.string.select_id_proof_type))
                return
            } else {
                newRetailer.idProofType = idProofType
            }
            if (idProofNo.isEmpty()) {
                ToastUtil.showToastmsg(mContext!!, mContext!!.getString(R.string.enter_id_proof_no))
                return
            } else {
                newRetailer.idProofNo = idProofNo
            }
            //Code to validate Fields - END
            if (!noOfSubsPart.isEmpty()) {
                newRetailer.noOfSubscirptionPart = noOfSubsPart
            }
            if (!partNo.isEmpty()) {
                newRetailer.partNo = partNo
            }
            if (!partQty.isEmpty()) {
                newRetailer.partQty = partQty
            }
            if (idProofNo.isNotEmpty()) {
                newRetailer.idProofNo = idProofNo
            }

            // The draft is cached only once every check has passed. submitRetailerData reads it
            // back from the cache, not from this local variable.
            CacheUtils.setAddRetailerData(newRetailer)
            submitRetailerData()

        } else {
            // The back path saves only the preferred time and the three part fields. The week-off
            // day, agreement, distance and ID-proof values are not saved here.
            AppUtils.hideKeyboard(requireActivity())
            //Store Details
            if (!prefTimeOfCall.isEmpty()) {
                newRetailer.prefTimeOfCall = prefTimeOfCall
            }
            if (!noOfSubsPart.isEmpty()) {
                newRetailer.noOfSubscirptionPart = noOfSubsPart
            }
            if (!partNo.isEmpty()) {
                newRetailer.partNo = partNo
            }
            if (!partQty.isEmpty()) {
                newRetailer.partQty = partQty
            }
            CacheUtils.setAddRetailerData(newRetailer)
        }
    }

    /**
     * Stamps the draft with the logged-in user's id before the upload. The !! throws if the login
     * user has no id.
     */
    private fun submitRetailerData() {
        val newRetailer = CacheUtils.getNewRetailer()
        newRetailer.addedBy = CacheUtils.getLoginUser().id!!.toString()
        uploadPhotos(newRetailer)
    }

    /**
     * Photo uploads run in an AsyncTask so the network calls stay off the main thread. The
     * progress dialog shown here is stopped in onPostExecute.
     */
    private fun uploadPhotos(user: AddRetailer) {
        ProgressUtil.show(mContext)
        // Up to four photos from the cached file uploader are sent one after another, in a fixed
        // order. A photo that is null is skipped. The first upload that returns null or empty ends
        // the task with code "400", so later photos are not sent. Each returned value replaces the
        // matching photo field on user.
        object : AsyncTask<Void, Void, Status>() {
            override fun doInBackground(vararg voids: Void): com.valbelix.loyaltylibrary.modal.Status {
                val status = com.valbelix.loyaltylibrary.modal.Status()
                //Upload Retailer Photos - START
                val fUpload = CacheUtils.getFileUploader()

                val retailerOwnerPhoto = fUpload.retailerOwnerPhoto
                if (retailerOwnerPhoto != null) {
                    val fileResult = FileUtils.sendImageToServer("RETAILER_PROFILE", retailerOwnerPhoto)
                    if (!fileResult.isNullOrEmpty()) {
                        user.retailerOwnerPhoto = fileResult
                    } else {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                }

                val retailerShopFrontPhoto = fUpload.retailerShopFrontPhoto
                if (retailerShopFrontPhoto != null) {
                    val fileResult = FileUtils.sendImageToServer("RETAILER_SHOP", retailerShopFrontPhoto)
                    if (!fileResult.isNullOrEmpty()) {
                        user.retailerShopFrontPhoto = fileResult
                    } else {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                }

                val retailerIdProofFrontPhoto = fUpload.retailerIdProofFrontPhoto
                if (retailerIdProofFrontPhoto != null) {
                    val fileResult = FileUtils.sendImageToServer("RETAILER_ADDRESS_PROOF", retailerIdProofFrontPhoto)
                    if (!fileResult.isNullOrEmpty()) {
                        user.retailerIdProofFrontPhoto = fileResult
                    } else {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                }

                val retailerIdProofBackPhoto = fUpload.retailerIdProofBackPhoto
                if (retailerIdProofBackPhoto != null) {
                    // The front and back of the ID proof are both uploaded under the same category
                    // string.
                    val fileResult = FileUtils.sendImageToServer("RETAILER_ADDRESS_PROOF", retailerIdProofBackPhoto)
                    if (!fileResult.isNullOrEmpty()) {
                        user.retailerIdProofBackPhoto = fileResult
                    } else {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                }

                //Upload Retailer Photos - END
                status.code = "200"
                status.message = "Success"
                return status
            }

            // Runs on the main thread. The progress dialog is stopped before the isAdded check, so
            // it closes even if the fragment has been detached. That check prevents the !!-guarded
            // context calls further down from running without an attached host.
            override fun onPostExecute(status: com.valbelix.loyaltylibrary.modal.Status) {
                ProgressUtil.stop()
                if (!isAdded) return
                if (status.code == "200") {
                    // The updated user is cached before addRetailer, because addRetailer sends the
                    // retailer it reads from the cache.
                    CacheUtils.setAddRetailerData(user)
                    addRetailer(user)
                } else {
                    ToastUtil.showToastmsg(mContext, "File upload issue")
                    showFileUploadError()
                }
                super.onPostExecute(status)
            }
        }.execute()
    }

    private fun showFileUploadError() {
        // Any exception while building or showing the dialog is ignored. In that case the toast
        // shown before it is the only sign of the failure.
        try {
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle("Error")
            builder.setMessage("File Upload Issue")
            builder.setNeutralButton("Ok") { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        } catch (ex: Exception) {

        }
    }


    /**
     * Posts the retailer read from the cache, which onPostExecute has just stored. Both Retrofit
     * callbacks stop the progress dialog first and then return early if the fragment is no longer
     * added.
     */
    private fun addRetailer(user: AddRetailer) {
        ProgressUtil.show(context!!)
        val newRetailer = CacheUtils.getNewRetailer()
        val loginUser = CacheUtils.getLoginUser()
        user.addedBy = loginUser.id!!.toString()
        val restAPI = RestAPI.service(loginUser)
        restAPI.uploadUser(newRetailer).enqueue(object : Callback<Status1> {
            override fun onFailure(call: Call<Status1>, t: Throwable) {
                ProgressUtil.stop()
                if (!isAdded) return
                AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
            }

            override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                ProgressUtil.stop()
                if (!isAdded) return
                // There are three outcomes. A body with code 200 shows the server message and the
                // success dialog. A body with any other code shows only the server message. A
                // missing body, such as on an HTTP error response, shows the generic error string.
                if (response.body() != null) {
                    if (response.body()!!.code == 200) {
                        AppUtils.showToast(context!!, response.body()!!.message!!)
                        showSuccessfulReg()
                    } else {
                        AppUtils.showToast(context!!, response.body()!!.message!!)
                    }
                } else {
                    AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
                }
            }
        })

    }

    /**
     * Both the Ok button and cancel finish the hosting activity. Neither back nor a touch outside
     * the dialog closes it.
     */
    private fun showSuccessfulReg() {
        try {
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle("Success")
            builder.setMessage("Retailer added successfully")
            builder.setPositiveButton("Ok") { dialogInterface, _ ->
                dialogInterface.dismiss()
                activity!!.finish()
            }
            val dialog = builder.create()
            // Cancelling the dialog also finishes the activity, so every way the dialog can close
            // ends the flow.
            dialog.setOnCancelListener { activity!!.finish() }
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        } catch (ex: Exception) {

        }

    }

    /**
     * Fills the week-off spinner from the week_array resource. validateInfo treats an entry
     * containing "Select" as no choice.
     */
    private fun setWeekDaySpinner() {
        val adapter = ArrayAdapter.createFromResource(mContext!!, R.array.week_array, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spWeekOffDay).adapter = adapter
    }

    /**
     * Fills the ID-proof type spinner from the id_proof_type resource. The same "Select" rule
     * applies to its entries in validateInfo.
     */
    private fun setIdProofType() {
        val adapter = ArrayAdapter.createFromResource(mContext!!, R.array.id_proof_type, android.R.layout.simple_spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spIdProofType).adapter = adapter
    }
}
