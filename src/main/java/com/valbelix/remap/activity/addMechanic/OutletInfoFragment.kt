/*
 * Collects the retailer's outlet details and photo picks into the shared CacheUtils state.
 * onAttach registers the fragment as the activity's back handler; onActivityCreated sets the
 * activity title, refills the fields and photo labels from CacheUtils, and wires the clicks. Each
 * photo slot offers a gallery-or-camera choice whose result returns in onActivityResult, is
 * compressed to a file and stored through FileUtils.setToFileUploader under that slot's request
 * code. validateInfo writes the text fields back to CacheUtils, checked when Next is pressed and
 * unchecked on back.
 */
package com.valbelix.remap.activity.addMechanic

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.desmond.squarecamera.CameraActivity
import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.PermissionUtils

import java.io.File

/**
 * Retailer step 4: outlet type, GST number, contact person and the four retailer photos, which
 * OtherInfoFragment uploads. Photos are optional; outlet type and contact person are required.
 */
class OutletInfoFragment : Fragment(), OnBackEvent {
    private var mContext: Context? = null
    /**
     * Request codes of the photo slots, passed on to FileUtils.setToFileUploader.
     */
    private val ownerPhoto = 8
    private val shopFrontPhoto = 9
    private val idProofFrontPhoto = 10
    private val idProofBackPhoto = 11

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be AddMechanicActivity, or the cast throws; the title view belongs to the
        // activity, not to this fragment's layout.
        val tv = (activity as AddMechanicActivity).findViewById<TextView>(R.id.tvTitle)
        tv.text = this.getString(R.string.others)
        // setUI and onClicks run here, after onCreateView, because both dereference view!!, which
        // is null until the layout is inflated.
        setUI()
        onClicks()
    }

    override fun onAttach(context: Context) {
        // After the base call, this fragment becomes the activity's backClick, so backClick refers
        // to this step while it is attached; a host other than AddMechanicActivity makes the cast
        // throw.
        super.onAttach(context)
        (activity as AddMechanicActivity).backClick = this
        this.mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_outlet_info, container, false)
    }

    /**
     * Back saves partial input without validation so it can be restored on return.
     */
    override fun onBackClickedOutletFragment() {
        // Passing false skips the required-field checks and never moves on to OtherInfoFragment.
        validateInfo(false)
    }

    private fun setUI() {
        // Prefilling from the cached retailer lets a return to this step show earlier input, with
        // "" given for a missing value.
        val newRetailer = CacheUtils.newRetailer
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etOutletType), newRetailer.retTypeOfOutlet, "")
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etGstNo), newRetailer.retGstNo, "")
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etContactPerson), newRetailer.retContactPerson, "")
        // Each slot label shows its stored file's name, or that slot's upload prompt when it has
        // no file yet; the ?. keeps a missing file from throwing.
        val fileUploader = CacheUtils.getFileUploader()
        AppUtils.checkNullAndSetText(view!!.findViewById(R.id.tvOwnerPhoto), fileUploader.retailerOwnerPhotoFile?.name, getString(R.string.upload_owner_photo))
        AppUtils.checkNullAndSetText(view!!.findViewById(R.id.tvShopFrontPhoto), fileUploader.retailerShopFrontFile?.name, getString(R.string.upload_shop_front_photo))
        AppUtils.checkNullAndSetText(view!!.findViewById(R.id.tvIdProofFront), fileUploader.retailerIdProofFrontFile?.name, getString(R.string.upload_id_proof_front))
        AppUtils.checkNullAndSetText(view!!.findViewById(R.id.tvIdProofBack), fileUploader.retailerIdProofBackFile?.name, getString(R.string.upload_id_proof_back))
    }

    private fun onClicks() {
        // Next validates strictly and moves on; each photo row passes its own request code, which
        // later selects both the FileUploader slot and the views updated in onActivityResult.
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener { validateInfo(true) }
        view!!.findViewById<LinearLayout>(R.id.llOwnerPhoto).setOnClickListener { selectOrCaptureImage(ownerPhoto) }
        view!!.findViewById<LinearLayout>(R.id.llShopFrontPhoto).setOnClickListener { selectOrCaptureImage(shopFrontPhoto) }
        view!!.findViewById<LinearLayout>(R.id.llIdProofFront).setOnClickListener { selectOrCaptureImage(idProofFrontPhoto) }
        view!!.findViewById<LinearLayout>(R.id.llIdProofBack).setOnClickListener { selectOrCaptureImage(idProofBackPhoto) }
    }

    private fun selectOrCaptureImage(imageRequest: Int) {
        // Item 0 picks from the gallery and item 1 uses the camera; either way the slot's request
        // code is the activity request code, so the result can be routed back to the right slot.
        AlertDialog.Builder(view!!.context)
                .setTitle(getString(R.string.select_action))
                .setItems(arrayOf(getString(R.string.select_from_gallery), getString(R.string.capture_from_camera))) { _, which ->
                    when (which) {
                        0 -> startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), imageRequest)
                        1 -> takePhotoFromCamera(imageRequest)
                    }
                }
                .show()
    }

    private fun takePhotoFromCamera(imageRequest: Int) {
        // On Android 6 and up without camera permission, this call only asks for the permission
        // and starts no capture, so the user must tap the slot again after granting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isPermissionGranted(context!!, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), PermissionUtils.REQUEST_CAMERA_PERMISSION)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // From Android 6 up to, but not including, Android 10 the square camera activity is
            // used; below 6 or from 10 up, the system capture intent is used instead.
            startActivityForResult(Intent(context, CameraActivity::class.java), imageRequest)
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // When no app can handle the capture intent, nothing starts and no message is shown.
            if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
                startActivityForResult(takePictureIntent, imageRequest)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves the slot and its views unchanged.
        if (resultCode != RESULT_OK) return
        var mImageUri = data!!.data
        var bitmap: Bitmap? = null
        // A camera thumbnail comes as a Bitmap under "data", without a Uri.
        if (mImageUri == null) {
            bitmap = data.extras?.get("data") as Bitmap
            // The thumbnail is turned into a Uri so that both kinds of result go through the same
            // compression and the same Glide load.
            mImageUri = AppUtils.getImageUri(context!!, bitmap)
        }
        var mCurrentPhotoPath: String? = null
        // Compression reopens the Uri; if it throws and a thumbnail bitmap exists, that bitmap is
        // written as it is, otherwise the path stays null.
        try {
            mCurrentPhotoPath = FileUtils.compressImage(context!!, mImageUri.toString())
        } catch (e: Exception) {
            if (bitmap != null) {
                mCurrentPhotoPath = FileUtils.getFilePath(bitmap, context!!)
            }
        }
        // Without a file nothing is stored and the user gets an error toast.
        if (mCurrentPhotoPath == null) return AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
        // Maps the request code to the slot's label and preview; any other code returns before
        // anything is stored, so from this step FileUploader only receives codes 8 to 11.
        val (tvId, ivId) = when (requestCode) {
            ownerPhoto -> Pair(R.id.tvOwnerPhoto, R.id.ivOwnerPhoto)
            shopFrontPhoto -> Pair(R.id.tvShopFrontPhoto, R.id.ivShopFrontPhoto)
            idProofFrontPhoto -> Pair(R.id.tvIdProofFront, R.id.ivIdProofFront)
            idProofBackPhoto -> Pair(R.id.tvIdProofBack, R.id.ivIdProofBack)
            else -> return
        }
        // For example, a shop-front pick (code 9) fills retailerShopFrontFile and
        // retailerShopFrontPhoto.
        FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
        AppUtils.checkNullAndSetText(view!!.findViewById(tvId), File(mCurrentPhotoPath).name, getString(R.string.file))
        // The preview loads from the original Uri, not from the compressed file.
        Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(ivId))
    }

    /**
     * With isClickNext true, outlet type and contact person are required (first failure toasts and
     * returns); GST number is optional. With false, only non-empty fields are saved.
     */
    private fun validateInfo(isClickNext: Boolean) {
        // The fields are set on the object read from CacheUtils.newRetailer, which is then
        // assigned to CacheUtils.addRetailerData.
        val newRetailer = CacheUtils.newRetailer
        val outletType = view!!.findViewById<EditText>(R.id.etOutletType).text.toString().trim()
        val gstNo = view!!.findViewById<EditText>(R.id.etGstNo).text.toString().trim()
        val contactPerson = view!!.findViewById<EditText>(R.id.etContactPerson).text.toString().trim()
        // The keyboard is hidden on both paths, before any toast appears.
        AppUtils.hideKeyboard(activity!!)
        if (isClickNext) {
            // Outlet type is checked before contact person, so with both empty only the
            // outlet-type toast shows.
            if (outletType.isEmpty()) {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_outlet_type))
                return
            }
            if (contactPerson.isEmpty()) {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_contact_person))
                return
            }
        }
        // Empty fields never overwrite cached values: clearing the GST field and going back, for
        // example, leaves the earlier GST number in the cache.
        if (outletType.isNotEmpty()) newRetailer.retTypeOfOutlet = outletType
        if (gstNo.isNotEmpty()) newRetailer.retGstNo = gstNo
        if (contactPerson.isNotEmpty()) newRetailer.retContactPerson = contactPerson
        CacheUtils.addRetailerData = newRetailer
        // Only Next moves on, adding OtherInfoFragment to R.id.content with this fragment and 4
        // passed to addFragment.
        if (isClickNext) {
            (activity as AddMechanicActivity).addFragment(
                    OtherInfoFragment(),
                    R.id.content,
                    this,
                    4)
        }
    }
}
