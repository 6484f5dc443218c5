/*
 * Collects five registration photos and the shop's location for a new mechanic, then uploads the
 * photos and submits the mechanic's details. Each photo slot opens a gallery-or-camera chooser
 * keyed by its request code. onActivityResult compresses the chosen image, stores its path in the
 * shared CacheUtils.fileUploader under that code and shows a preview. The garage front slot works
 * differently: it reads the device location first and then goes straight to the camera. Submitting
 * runs validateInfo, which needs all five stored photos and a non-empty location; uploadPhotos
 * then sends each file in a background task, and uploadUser posts the filled
 * CacheUtils.newMechanic before finishing the activity.
 */
package com.valbelix.remap.activity.mechanicRegistration

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.desmond.squarecamera.CameraActivity
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.MechanicDetails
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.activity.addMechanic.FileUtils
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.GPSTracker
import com.valbelix.remap.util.PermissionUtils
import com.valbelix.remap.util.ProgressUtil

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements BackStackHandler so the host activity can call inPhotosFragment. State is split: the
 * location strings live here, while photo paths and the mechanic being built live in CacheUtils,
 * so a reset has to clear both.
 */
class PhotoUploadFragment : Fragment(), BackStackHandler {
    private var mContext: Context? = null
    /**
     * Request codes 3 to 7 tell onActivityResult which photo slot a result belongs to. The same
     * value is passed to FileUtils.setToFileUploader as the slot key, so every slot needs its own
     * distinct code.
     */
    private var mechanicPhoto = 3
    private var garageFrontPhoto = 4
    private var garageInsidePhoto = 5
    private var addressFrontPhoto = 6
    private var addressBackPhoto = 7
    /**
     * Set only by currentLocationDetails and cleared by validateInfo(false). An empty string means
     * no location has been captured, and that blocks submission.
     */
    private var currentLocation = ""
    private var latitude = ""
    private var longitude = ""
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onClicks finds views through view!!, so it has to run after onCreateView has built the
        // layout; onActivityCreated is called after that point.
        onClicks()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_photos, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        (activity as MechanicRegistrationActivity).backClick = this
        mContext = context
    }

    /**
     * Called through the back handler. Passing false takes the reset branch of validateInfo, which
     * discards stored photo paths and the captured location.
     */
    override fun inPhotosFragment() {
        validateInfo(false)
    }

    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    private fun onClicks() {
        view!!.findViewById<Button>(R.id.btnSubmit).setOnClickListener { v: View? ->
            validateInfo(
                true
            )
        }
        view!!.findViewById<LinearLayout>(R.id.llMechanicPhoto)
            .setOnClickListener { v: View? ->
                selectOrCaptureImage(
                    mechanicPhoto
                )
            }
        // The garage front photo has no gallery option. Tapping reads the location first, and only
        // a successful fix with a resolved address opens the camera.
        view!!.findViewById<LinearLayout>(R.id.llGarageFrontPhoto)
            .setOnClickListener { v: View? -> currentLocationDetails }
        view!!.findViewById<LinearLayout>(R.id.llGarageInsidePhoto)
            .setOnClickListener { v: View? ->
                selectOrCaptureImage(
                    garageInsidePhoto
                )
            }
        view!!.findViewById<LinearLayout>(R.id.llAddressProof1)
            .setOnClickListener { v: View? ->
                selectOrCaptureImage(
                    addressFrontPhoto
                )
            }
        view!!.findViewById<LinearLayout>(R.id.llAddressProof2)
            .setOnClickListener { v: View? ->
                selectOrCaptureImage(
                    addressBackPhoto
                )
            }
    }

    private fun selectOrCaptureImage(imageRequest: Int) {
        val builder = AlertDialog.Builder(
            view!!.context
        )
        builder.setTitle(getString(R.string.select_action))
        // which is the index of the tapped item, so 0 and 1 must stay in the same order as the two
        // strings in this array.
        builder.setItems(
            arrayOf<String?>(
                getString(R.string.select_from_gallery),
                getString(R.string.capture_from_camera)
            )
        ) { dialog: DialogInterface?, which: Int ->
            when (which) {
                // The request code is passed through unchanged so the result comes back to the
                // same slot.
                0 -> choosePhotoFromGallery(
                    imageRequest
                )
                1 -> takePhotoFromCamera(imageRequest)
            }
        }
        builder.show()
    }

    private fun choosePhotoFromGallery(imageRequest: Int) {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, imageRequest)
    }

    /**
     * The path depends on the API level. On Marshmallow and later the camera permission is checked
     * at run time; if it is missing, it is requested and nothing is launched, so the user must tap
     * again after granting. With permission, Android 10 and later use the system capture intent
     * only when some app can handle it, while 6 to 9 use the library's CameraActivity. Below 6,
     * permissions are granted at install, so the system intent starts directly.
     */
    private fun takePhotoFromCamera(imageRequest: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isPermissionGranted(
                    context!!,
                    Manifest.permission.CAMERA
                )
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

                    // Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(context!!.packageManager) != null) {
                        startActivityForResult(takePictureIntent, imageRequest)
                    }
                } else {
                    val camera = Intent(context, CameraActivity::class.java)
                    startActivityForResult(camera, imageRequest)
                }
            } else {
                ActivityCompat.requestPermissions(
                    activity!!, arrayOf(Manifest.permission.CAMERA),
                    PermissionUtils.REQUEST_CAMERA_PERMISSION
                )
            }
        } else {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(takePictureIntent, imageRequest)
        }
    }


    /**
     * A cancelled result returns early. Gallery results carry a content URI in data.data. When
     * that is null, the result is expected to hold a Bitmap under the "data" extra, which is
     * turned into a URI so both cases continue along the same path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) return
        var mImageUri = data!!.data
        var bitmap: Bitmap? = null
        if (mImageUri == null) {
            val extras = data.extras
            bitmap = extras?.get("data") as Bitmap
            mImageUri = AppUtils.getImageUri(context!!, bitmap)
        }

        var mCurrentPhotoPath: String? = null
        // Compression works from the URI string. If it throws and a thumbnail Bitmap exists, the
        // bitmap is written to a file instead. A gallery pick that fails compression has no
        // bitmap, so the path stays null and the result is dropped.
        try {
            mCurrentPhotoPath =
                FileUtils.compressImage(context!!, mImageUri.toString())
        } catch (e: Exception) {
            if(bitmap != null) {
                mCurrentPhotoPath = FileUtils.getFilePath(bitmap, context!!)
            }
        }

        if (mCurrentPhotoPath == null) return
        val file = File(mCurrentPhotoPath)
        // Each branch records the path under the request code for later upload, shows the file
        // name (checkNullAndSetText receives a fallback string) and previews the image from its
        // URI. A request code matching no slot does nothing.
        if (requestCode == mechanicPhoto) {
            FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvMechanicPhoto),
                file.name, getString(R.string.file))
            Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(R.id.ivMechanicPhoto))
        } else if (requestCode == garageFrontPhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvGarageFrontPhoto),
                file.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
            Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(R.id.ivGarageFrontPhoto))
        } else if (requestCode == garageInsidePhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvGarageInsidePhoto),
                file.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
            Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(R.id.ivGarageInsidePhoto))
        } else if (requestCode == addressFrontPhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvAddressProof1),
                file.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
            Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(R.id.ivAddressProof1))
        } else if (requestCode == addressBackPhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvAddressProof2),
                file.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode, mCurrentPhotoPath)
            Glide.with(this).load(mImageUri).into(view!!.findViewById<ImageView>(R.id.ivAddressProof2))
        }
    }


    // Checks photos and location before uploading; with false, resets the collected state
    private fun validateInfo(validate: Boolean) {
        // Photos are checked in screen order, and only the first missing one is reported. For
        // example, with the mechanic photo stored but no garage front photo, only the garage front
        // toast appears.
        if (validate) {
            val fileUploader = CacheUtils.fileUploader
            val mechanicPhotoPart = fileUploader.mechanicPhoto
            val garageFrontPhotoPart = fileUploader.garageFrontPhoto
            val garageInsidePhotoPart = fileUploader.garageInsidePhoto
            val addressFrontPhotoPart = fileUploader.addressFrontPhoto
            val addressBackPhotoPart = fileUploader.addressBackPhoto
            if (mechanicPhotoPart == null) {
                AppUtils.showToast(context!!, context!!.getString(R.string.upload_mechanic_photo))
                return
            } else if (garageFrontPhotoPart == null) {
                AppUtils.showToast(context!!, context!!.getString(R.string.upload_garage_front_photo))
                return
            }
            else if (garageInsidePhotoPart == null) {
                AppUtils.showToast(context!!, context!!.getString(R.string.upload_garaga_inside_photo))
                return
            }
            else if (addressFrontPhotoPart == null) {
                AppUtils.showToast(context!!, context!!.getString(R.string.upload_address_1))
                return
            }
            else if (addressBackPhotoPart == null) {
                AppUtils.showToast(context!!, context!!.getString(R.string.upload_address_2))
                return
            }

            // Location checks come after the photo checks. Each of currentLocation, latitude and
            // longitude must be non-empty, and each value is assigned on user as soon as it
            // passes. A failure part-way therefore leaves the earlier fields already assigned.
            val user = CacheUtils.newMechanic
            if(currentLocation.isEmpty()){
                AppUtils.showLongToast(context!!, context!!.getString(R.string.invalid_location))
                return
            }
            user.currentLocation = currentLocation
            if(latitude.isEmpty()){
                AppUtils.showLongToast(context!!, context!!.getString(R.string.invalid_location))
                return
            }
            user.shopLatitude = latitude
            if(longitude.isEmpty()){
                AppUtils.showLongToast(context!!, context!!.getString(R.string.invalid_location))
                return
            }
            user.shopLongitude = longitude
            // The updated object is written back to the cache before uploading, because
            // uploadPhotos reads CacheUtils.newMechanic again.
            CacheUtils.newMechanic = user
            AppUtils.hideKeyboard(activity!!)
            uploadPhotos()
        } else {
            // Reset branch: clears every stored photo path and the location, so a later submit
            // needs all of them again.
            AppUtils.hideKeyboard(activity!!)
            CacheUtils.clearFileUploader()
            currentLocation = ""
            latitude = ""
            longitude = ""
        }
    }

    /**
     * user is read once on the main thread. The background task then fills it with the server's
     * reference for each upload, and the same object goes to uploadUser on success.
     */
    private fun uploadPhotos() {
        val user = CacheUtils.newMechanic
        showProgress()
        // AsyncTask runs doInBackground off the main thread and onPostExecute back on it. The
        // uploads therefore never block the UI, and the toasts run on the UI thread.
        object : AsyncTask<Void?, Void?, Status>() {
            override fun doInBackground(vararg params: Void?): com.valbelix.loyaltylibrary.modal.Status {
                val fileUploader = CacheUtils.fileUploader
                var result: String?
                val status = com.valbelix.loyaltylibrary.modal.Status()
                val mechanicPhotoPart = fileUploader.mechanicPhoto
                // Uploads run one after another in a fixed order, each tagged with a category
                // string. The first null or empty result stops the task with code "400", so later
                // photos are not sent while earlier ones have already reached the server.
                if (mechanicPhotoPart != null) {
                    result = FileUtils.sendImageToServer("PROFILE", mechanicPhotoPart)
                    if (result.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Upload failed"
                        return status
                    } else {
                        user.photo = result
                    }
                }

                val garageFrontPhotoPart = fileUploader.garageFrontPhoto
                if (garageFrontPhotoPart != null) {
                    result = FileUtils.sendImageToServer("SHOP", garageFrontPhotoPart)
                    if (result.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Upload failed"
                        return status
                    } else {
                        user.garageFrontPhoto = result
                    }
                }

                val garageInsidePhotoPart = fileUploader.garageInsidePhoto
                if (garageInsidePhotoPart != null) {
                    result = FileUtils.sendImageToServer("SHOP_INSIDE", garageInsidePhotoPart)
                    if (result.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Upload failed"
                        return status
                    } else {
                        user.garageInsidePhoto = result
                    }
                }


                val addressFrontPhotoPart = fileUploader.addressFrontPhoto
                if (addressFrontPhotoPart != null) {
                    result = FileUtils.sendImageToServer("ADDRESS_PROOF", addressFrontPhotoPart)
                    if (result.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Upload failed"
                        return status
                    } else {
                        user.addressProofPhoto1 = result
                    }
                }

                val addressBackPhotoPart = fileUploader.addressBackPhoto
                if (addressBackPhotoPart != null) {
                    // Both address proof images use the same ADDRESS_PROOF tag. Which field
                    // receives the result depends only on the order of these blocks.
                    result = FileUtils.sendImageToServer("ADDRESS_PROOF", addressBackPhotoPart)
                    if (result.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Upload failed"
                        return status
                    } else {
                        user.addressProofPhoto2 = result
                    }
                }
                // Reaching this point means every present photo returned a non-empty reference. An
                // absent part is skipped rather than counted as a failure.
                status.code = "200"
                status.message = "Success"
                return status
            }

            override fun onPostExecute(result: com.valbelix.loyaltylibrary.modal.Status) {
                stopProgress()
                // Progress is stopped before the isAdded check, so the dialog never outlives a
                // detached fragment. After detaching, context is null and context!! would throw.
                if (!isAdded) return
                if (result.code == "200") {
                    uploadUser(user)
                } else {
                    AppUtils.showToast(context!!, "File upload issue")
                }
            }
        }.execute()
    }


    /**
     * Posts the completed mechanic through the Retrofit service for the logged-in user. enqueue
     * runs the call asynchronously, and on Android Retrofit delivers the callbacks on the main
     * thread.
     */
    private fun uploadUser(user: MechanicDetails) {
        showProgress()
        RestAPI.service(CacheUtils.loginUser)
            .uploadMechanicDetails(user)
            .enqueue(object : Callback<Status> {
                override fun onResponse(call: Call<Status>, response: Response<Status>) {
                    stopProgress()
                    if (!isAdded) return
                    if (response.body() != null) {
                        val status = response.body()!!
                        // Only code "200" counts as success: the cached user details are cleared
                        // and the registration activity is closed. Any other code shows the
                        // server's message, which must be non-null here.
                        if (status.code == "200") {
                            AppUtils.showToast(context!!, status.message!!)
                            CacheUtils.clearUserDetails()
                            activity!!.finish()
                        } else {
                            AppUtils.showToast(context!!, status.message!!)
                        }
                    } else {
                        // A response without a parsed body, such as an HTTP error, gets the
                        // generic error text.
                        AppUtils.showToast(
                            context!!, getString(
                                R.string.error_problem_occured
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<Status>, t: Throwable) {
                    stopProgress()
                    if (!isAdded) return
                    AppUtils.showToast(
                        context!!, getString(
                            R.string.error_problem_occured
                        )
                    )
                }
            })
    }

    /**
     * A Unit-typed property whose getter does all the work. Merely reading currentLocationDetails,
     * as the click listener does, runs the whole permission, network and location sequence every
     * time.
     */
    private val currentLocationDetails: Unit
        private get() {
            val context: Context = activity!!
            // Without coarse location permission, the getter only requests it and shows a toast,
            // then returns. The user has to tap the slot again after granting.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    activity!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    PermissionUtils.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS
                )
                AppUtils.showLongToast(
                    context,
                    getString(R.string.location_permission_disabled)
                )
            } else {
                if (!com.valbelix.loyaltylibrary.util.AppUtils.isNetworkAvailable(context)) {
                    AppUtils.showLongToast(context, getString(R.string.error_network))
                } else {
                    // GPSTracker decides whether a location source is usable. If none is, the
                    // settings dialog is shown and nothing else happens.
                    val gpsTracker = GPSTracker(context)
                    if (!gpsTracker.canGetLocation())
                        requestLocationService()
                    else {
                        if (checkGPSStatus()) {
                            val latitude = gpsTracker.getLatitude()
                            val longitude = gpsTracker.getLongitude()
                            // Coordinates are stored as strings before the address lookup. They
                            // stay set even when no address is found and the camera never opens.
                            this.latitude = latitude.toString()
                            this.longitude = longitude.toString()
                            val address =
                                gpsTracker.getAddress(context, latitude, longitude)
                            if (address != null) {
                                val currentAddress = address.joinAddress
                                if (!currentAddress.isNullOrEmpty()) {
                                    // Literal "null" text from missing address parts is removed;
                                    // for example, "12 Main Road, null, Pune" becomes "12 Main
                                    // Road, , Pune". A null or empty joined address leaves the
                                    // previous currentLocation unchanged.
                                    currentLocation =
                                        if(currentAddress.contains("null")) currentAddress.replace(
                                            "null",
                                            ""
                                        )
                                        else currentAddress
                                }
                                // The camera opens only when an address object came back, pairing
                                // the garage front photo with the location just read.
                                takePhotoFromCamera(garageFrontPhoto)
                            }
                        }

                    }
                }
            }
        }

    /**
     * A dialog the user cannot dismiss by tapping outside or pressing back. The user must pick
     * Enable, which opens the system location settings, or Cancel. Either way, no location is read
     * on this tap.
     */
    private fun requestLocationService() {
        AlertDialog.Builder(context)
            .setMessage(context!!.getString(R.string.location_is_disabled))
            .setPositiveButton(context!!.getString(R.string.enable))
            { _, _ ->
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(context!!.getString(R.string.cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

    /*
    * Check for GPS Status
    * */
    private fun checkGPSStatus(): Boolean {
        // Returns true only when both the network and GPS providers are enabled. A missing
        // LocationManager leaves both flags false, so the network toast follows its own toast.
        val context: Context = activity!!
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager == null) AppUtils.showLongToast(
            context,
            getString(R.string.ensure_location_settings)
        )
        var gpsEnabled = false
        var networkEnabled = false
        if (locationManager != null) {
            // isProviderEnabled may throw; any exception is logged and counted as the provider
            // being disabled.
            gpsEnabled = try {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        }
        if (locationManager != null) {
            networkEnabled = try {
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {
                ex.printStackTrace()
                false
            }
        }
        // The network provider is checked first. When it is off, only this toast is shown, even if
        // GPS is off too.
        if(!networkEnabled){
            AppUtils.showLongToast(context, getString(R.string.enable_network))
            return false
        }else {
            // With GPS off, a dialog offers the location settings screen and false is returned at
            // once, so the caller skips reading the location this time.
            if (!gpsEnabled) {
                // notify user
                val dialog: AlertDialog.Builder = AlertDialog.Builder(
                    activity
                )
                dialog.setMessage("GPS not enabled")
                dialog.setPositiveButton(
                    "Ok"
                ) { _, _ ->
                    val myIntent =
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(myIntent)
                }
                dialog.create().show()
                return false
            }
        }
        return true
    }

}
