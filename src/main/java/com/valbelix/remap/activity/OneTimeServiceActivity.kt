/*
 * Collects a mechanic's one-time service details: a mechanic type picked from a spinner, up to
 * five camera photos, and the shop's location. onCreate refreshes the user from the server, which
 * fills the spinner and shows any photos already on record. onResume reads GPS coordinates and
 * resolves them to an address in the background. Each captured photo is compressed and passed to
 * FileUtils.setToFileUploader keyed by its request code. The upload steps then read the photos
 * back from the FileUploader held by CacheUtils, which onCreate replaces with a fresh one. Next
 * runs validation, then photo uploads, then the final server post, then a dashboard.
 */
package com.valbelix.remap.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.Address
import com.valbelix.loyaltylibrary.modal.kotlin.FileUploader
import com.valbelix.loyaltylibrary.modal.kotlin.OneTimeService
import com.valbelix.loyaltylibrary.modal.kotlin.TagType
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.APIService
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.activity.addMechanic.FileUtils
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.FileUtil
import com.valbelix.remap.util.GPSTracker
import com.valbelix.remap.util.PermissionUtils
import com.valbelix.remap.util.PrefUtil
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil

import io.paperdb.Paper

import java.io.File

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import okhttp3.MultipartBody

class OneTimeServiceActivity : BaseActivity() {
    /**
     * Server file names from the loaded user. When one is non-empty, tapping its slot zooms the
     * stored image instead of opening the camera. Validation also accepts it in place of a new
     * photo, and it is copied into the request so the stored photo is kept.
     */
    var existingMechPhoto: String? = null
    var existingGarageInside: String? = null
    var existingAddressFront: String? = null
    var existingAddressBack: String? = null
    /**
     * Request codes for startActivityForResult. onActivityResult matches them to pick the slot,
     * and the same code is handed to FileUtils.setToFileUploader.
     */
    private val mechanicPhoto = 3
    private val garageFrontPhoto = 4
    private val garageInsidePhoto = 5
    private val addressFrontPhoto = 6
    private val addressBackPhoto = 7
    /**
     * Kept so onResume does not stack a second location prompt and can dismiss the open one once
     * location is available.
     */
    private var showLocationDialog: AlertDialog? = null
    /**
     * Set in onResume from GPSTracker and sent with the service record; they stay null if location
     * never becomes available while the screen is open.
     */
    private var latitude: String? = null
    private var longitude: String? = null
    /**
     * Starts empty and keeps its last resolved value when a later lookup returns no address.
     */
    private var garageAddress: String = ""
    var mContext: Context? = null

    var loginUser: User? = null

    override fun getChild(): Activity = this

    /**
     * Lifecycle entry point that refreshes the user from the server using the cached credentials
     * (the !! throws if the mobile number or password is missing). It then wires the click
     * handlers and installs an empty FileUploader, so photos picked on an earlier visit are not
     * carried over.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_time_service)
        ButterKnife.bind(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        mContext = this
        val localUser = CacheUtils.getLoginUser()
        getUser(localUser.mobileNo1!!, localUser.password!!)
        onClicks()
        (CacheUtils.setFileUploader(FileUploader()))
    }


    /**
     * Home finishes the screen and the logout item clears the session. Any other item also
     * finishes the screen, because of the else branch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        if (itemId == android.R.id.home) {
            finish()
        }

        if (itemId == R.id.action_logout) {
            logOut()
        } else {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_logout_view, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs on every return to the screen, including coming back from the location settings page,
     * so coordinates and address are re-read each time. If location is still off and the prompt is
     * already showing, it returns without showing another.
     */
    override fun onResume() {
        super.onResume()
        if (loginUser !=null) AppUtils.showVersion(mContext!!,loginUser?.appVersion)
        val gpsTracker = GPSTracker(this)
        if (!gpsTracker.canGetLocation()) {
            if (showLocationDialog != null && showLocationDialog!!.isShowing) {
                return
            }
            requestLocationService()
        } else {
            if (showLocationDialog != null && showLocationDialog!!.isShowing) {
                showLocationDialog!!.dismiss()
            }
            latitude = gpsTracker.latitude.toString()
            longitude = gpsTracker.longitude.toString()
            if (latitude == null || longitude == null) {
                return
            }
            getAsyncAddress()
        }
    }

    /**
     * Reverse geocoding runs in an AsyncTask off the main thread behind a non-cancellable progress
     * dialog. onPostExecute runs back on the main thread, where it stores the result and stops the
     * dialog.
     */
    private fun getAsyncAddress() {

        ProgressUtil.show(this, null, "Getting address,please wait", true, false)
        object : AsyncTask<Void, Void, Address?>() {

            override fun doInBackground(vararg voids: Void): Address? {
                return GPSTracker(mContext!!).getAddress(mContext!!, latitude!!.toDouble(), longitude!!.toDouble())
            }

            override fun onPostExecute(address: Address?) {
                garageAddress = address?.joinAddress ?: garageAddress
                ProgressUtil.stop()
            }

        }.execute()


    }

    /**
     * The dialog cannot be cancelled, so its only exit is Enable, which opens the system location
     * settings. Clearing the field lets the next onResume prompt again if location is still off.
     */
    private fun requestLocationService() {
        showLocationDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_is_disabled))
                .setPositiveButton(getString(R.string.enable)) { dialog, which ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    dialog.dismiss()
                    showLocationDialog = null
                }
                .setCancelable(false)
                .show()
    }

    /**
     * Loads the current user with the given credentials. With no network it only shows a toast,
     * leaving the spinner and photo slots unfilled. A successful response with a body goes through
     * initUser; an empty body just stops the progress dialog.
     */
    private fun getUser(userName: String, password: String) {

        if (!com.valbelix.loyaltylibrary.util.AppUtils.isNetworkAvailable(this)) {
            ToastUtil.showToastmsg(this, R.string.error_network)
            return
        }
        ProgressUtil.show(this)
        RestAPI.service(userName, password)
                .getUser()
                .enqueue(object : Callback<User?> {
                    override fun onResponse(call: Call<User?>, response: Response<User?>) {
                        val user = response.body()
                        if (user != null) {
                            AppUtils.showVersion(mContext!!,user.appVersion)
                            initUser(user)
                        }
                        ProgressUtil.stop()
                    }

                    override fun onFailure(call: Call<User?>, t: Throwable) {
                        ProgressUtil.stop()
                        ToastUtil.showToastmsg(mContext!!, getString(R.string.error_problem_occured))
                    }
                })

    }

    private fun initUser(user: User) {
        loginUser = user
        setUI()
    }

    /**
     * Builds a new list on each access, holding only a "select" placeholder at index 0.
     * validateAndUploadPhotos treats that same text as no choice made.
     */
    private val firstMechanicType: ArrayList<TagType>
        get() {
            val mechanicTypes = ArrayList<TagType>()
            val mechanicType = TagType()
            mechanicType.tagType = (getString(R.string.select))
            mechanicTypes.add(mechanicType)
            return mechanicTypes
        }

    /**
     * Appends the user's tag types after the placeholder; for example, tag types A and B give the
     * list [Select, A, B].
     */
    private fun getMechanicTypeList() {
        val mechanicTypes = loginUser?.mechanicTagType
        val mechanicTypeList = firstMechanicType
        if (mechanicTypes != null && !mechanicTypes.isEmpty()) {
            mechanicTypeList.addAll(mechanicTypes)
        }

        setMechanicTypeList(mechanicTypeList)

    }

    /**
     * Maps each tag to its text (the !! throws if a tag has none) and preselects the entry equal
     * to the user's current tagType. For example, tagType B in [Select, A, B] selects index 2. If
     * several entries match, the last one wins; if none match, index 0, the placeholder, stays
     * selected.
     */
    private fun setMechanicTypeList(mechanicTypeList: ArrayList<TagType>) {
        val tagTypeList = ArrayList<String>()
        for (arrayItem in mechanicTypeList) {
            tagTypeList.add(arrayItem.tagType!!)
        }

        var position = 0

        for ((index, value) in tagTypeList.withIndex()) {

            if (value == loginUser?.tagType) {
                position = index
            }
        }


        val stringArrayAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, tagTypeList)
        findViewById<Spinner>(R.id.spMechanicType).adapter = stringArrayAdapter
        findViewById<Spinner>(R.id.spMechanicType).setSelection(position)

    }

    /**
     * Copies the stored photo names into the existing fields before filling the slots, since the
     * click handlers and validation read those fields. A stored name is appended to the APIService
     * base for its category, and both address sides use ADDRESS_PROOF. An empty slot loads an
     * empty string, so Glide falls back to the camera drawable through error(). Any exception here
     * is swallowed and leaves the rest of the slots unfilled.
     */
    private fun setUI() {
        existingMechPhoto = loginUser?.photo
        existingGarageInside = loginUser?.shopInsidePhoto
        existingAddressFront = loginUser?.addressProofPhoto
        existingAddressBack = loginUser?.addressProofPhoto2
        getMechanicTypeList()
        try {
            if (!existingMechPhoto.isNullOrEmpty()) {
                Glide.with(this).load(APIService.IMAGE_PROFILE + existingMechPhoto).placeholder(R.drawable.camera).into(findViewById<ImageView>(R.id.ivMechanicPhoto))
                findViewById<TextView>(R.id.tvMechanicPhoto).text = loginUser?.photo
            } else Glide.with(this).load("").placeholder(R.drawable.camera).error(R.drawable.camera).into(findViewById<ImageView>(R.id.ivMechanicPhoto))


            if (!existingGarageInside.isNullOrEmpty()) {
                Glide.with(this).load(APIService.SHOP_INSIDE + existingGarageInside).placeholder(R.drawable.camera).into(findViewById<ImageView>(R.id.ivGarageInsidePhoto))
                findViewById<TextView>(R.id.tvGarageInsidePhoto).text = loginUser?.shopInsidePhoto
            } else Glide.with(this).load("").placeholder(R.drawable.camera).error(R.drawable.camera).into(findViewById<ImageView>(R.id.ivGarageInsidePhoto))


            if (!existingAddressFront.isNullOrEmpty()) {
                Glide.with(this).load(APIService.ADDRESS_PROOF + existingAddressFront).placeholder(R.drawable.camera).into(findViewById<ImageView>(R.id.ivAddressFrontPhoto))
                findViewById<TextView>(R.id.tvAddressFrontPhoto).text = loginUser?.addressProofPhoto
            } else Glide.with(this).load("").placeholder(R.drawable.camera).error(R.drawable.camera).into(findViewById<ImageView>(R.id.ivAddressFrontPhoto))


            if (!existingAddressBack.isNullOrEmpty()) {
                Glide.with(this).load(APIService.ADDRESS_PROOF + existingAddressBack).placeholder(R.drawable.camera).into(findViewById<ImageView>(R.id.ivAddressBackPhoto))
                findViewById<TextView>(R.id.tvAddressBackPhoto).text = loginUser?.addressProofPhoto2
            } else Glide.with(this).load("").placeholder(R.drawable.camera).error(R.drawable.camera).into(findViewById<ImageView>(R.id.ivAddressBackPhoto))

        } catch (ignore: Exception) {
        }

    }

    private fun onClicks() {

        findViewById<LinearLayout>(R.id.llUploadMechanicPhoto).setOnClickListener {

            if (!existingMechPhoto.isNullOrEmpty()) FileUtil.zoomImage(this@OneTimeServiceActivity, APIService.IMAGE_PROFILE + existingMechPhoto) else takePhotoFromCamera(mechanicPhoto)

        }
        // Garage front has no stored-photo field, so tapping it always opens the camera.
        findViewById<LinearLayout>(R.id.llUploadGarageFrontPhoto).setOnClickListener { takePhotoFromCamera(garageFrontPhoto) }
        findViewById<LinearLayout>(R.id.llUploadGarageInsidePhoto).setOnClickListener {

            if (!existingGarageInside.isNullOrEmpty()) FileUtil.zoomImage(this@OneTimeServiceActivity, APIService.SHOP_INSIDE + existingGarageInside) else takePhotoFromCamera(garageInsidePhoto)
        }
        findViewById<LinearLayout>(R.id.llUploadAddressFrontPhoto).setOnClickListener {

            if (!existingAddressFront.isNullOrEmpty()) FileUtil.zoomImage(this@OneTimeServiceActivity, APIService.ADDRESS_PROOF + existingAddressFront) else takePhotoFromCamera(addressFrontPhoto)

        }
        findViewById<LinearLayout>(R.id.llUploadAddressBackPhoto).setOnClickListener {
            if (!existingAddressBack.isNullOrEmpty()) FileUtil.zoomImage(this@OneTimeServiceActivity, APIService.ADDRESS_PROOF + existingAddressBack) else takePhotoFromCamera(addressBackPhoto)
        }
        // Next starts the chain validateAndUploadPhotos, then uploadPhotos, then
        // updateOneTimeService.
        findViewById<Button>(R.id.btnNext).setOnClickListener { validateAndUploadPhotos() }

    }

    /**
     * Removes the cached user stored by Paper under "user", which updateOneTimeService also
     * writes. It then clears the saved login preferences, opens the login screen and finishes this
     * one.
     */
    private fun logOut() {
        Paper.book().delete("user")
        val preferences = PrefUtil(this)
        preferences.isLoggedIn = false
        preferences.userName = null
        preferences.password = null
        this.startActivityForResult(Intent(this, LoginActivity::class.java), -1)
        this.finish()
    }

    /**
     * From Android M up, the CAMERA permission is required. Without it, only the permission
     * request is made and no camera opens, so the user must tap again after granting. From Q up,
     * the system capture intent is used only if some app resolves it. Between M and Q, the square
     * camera library's activity is used. Below M, the system intent is started without a resolve
     * check.
     */
    private fun takePhotoFromCamera(id: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isPermissionGranted(this, Manifest.permission.CAMERA)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (takePictureIntent.resolveActivity(packageManager) != null) {
                        startActivityForResult(takePictureIntent, id)
                    }
                } else {
                    val intent = Intent(this, com.desmond.squarecamera.CameraActivity::class.java)
                    startActivityForResult(intent, id)
                }
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PermissionUtils.REQUEST_CAMERA_PERMISSION)
            }
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, id)
        }

    }


    /**
     * Ignores any result that is not RESULT_OK. The system capture intent may return no Uri and
     * only a thumbnail Bitmap in the "data" extra; that bitmap is then saved through
     * AppUtils.getImageUri to get one. If compression throws, the bitmap is written directly as a
     * fallback, which is only possible on the thumbnail path. A null path leaves the slot
     * unchanged and records nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        var uri: Uri? = data!!.data
        var bitmap: Bitmap? = null
        if (uri == null) {
            bitmap = data.extras?.get("data") as Bitmap
            uri = AppUtils.getImageUri(this, bitmap)
        }
        var imagePath: String? = null
        try {
            imagePath = FileUtils.compressImage(this, uri.toString())
        } catch (e: Exception) {
            if (bitmap != null) {
                imagePath = FileUtils.getFilePath(bitmap, this)
            }
        }

        if (imagePath == null) {
            return
        }
        val file = File(imagePath)
        // Each branch shows the file name, previews the original uri rather than the compressed
        // file, and records the compressed path under the same request code that later maps to a
        // FileUploader field.
        if (requestCode == mechanicPhoto) {
            AppUtils.checkNullAndSetText(findViewById(R.id.tvMechanicPhoto), file.name, getString(R.string.file))
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivMechanicPhoto))
            FileUtils.setToFileUploader(requestCode, imagePath)
        } else if (requestCode == garageFrontPhoto) {
            AppUtils.checkNullAndSetText(findViewById(R.id.tvGarageFrontPhoto), file.name, getString(R.string.file))
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivGarageFrontPhoto))
            FileUtils.setToFileUploader(requestCode, imagePath)
        } else if (requestCode == garageInsidePhoto) {
            AppUtils.checkNullAndSetText(findViewById(R.id.tvGarageInsidePhoto), file.name, getString(R.string.file))
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivGarageInsidePhoto))
            FileUtils.setToFileUploader(requestCode, imagePath)

        } else if (requestCode == addressFrontPhoto) {
            AppUtils.checkNullAndSetText(findViewById(R.id.tvAddressFrontPhoto), file.name, getString(R.string.file))
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivAddressFrontPhoto))
            FileUtils.setToFileUploader(requestCode, imagePath)
        } else if (requestCode == addressBackPhoto) {
            AppUtils.checkNullAndSetText(findViewById(R.id.tvAddressBackPhoto), file.name, getString(R.string.file))
            Glide.with(this).load(uri).into(findViewById<ImageView>(R.id.ivAddressBackPhoto))
            FileUtils.setToFileUploader(requestCode, imagePath)
        }
    }

    /**
     * Checks run in a fixed order, so only the first missing item is reported: mechanic photo,
     * mechanic type, garage front, garage inside, address front, address back. Apart from garage
     * front, each photo may be missing if a stored one exists. Stored names are copied into the
     * request so unchanged photos are kept, and uploadPhotos replaces them when a new file exists.
     */
    private fun validateAndUploadPhotos() {
        val fileUploader = CacheUtils.getFileUploader()
        val mechanicImageFile = fileUploader!!.mechanicPhoto
        // A null selection counts as the placeholder, so it fails the type check below.
        val mechanicType = (findViewById<View>(R.id.spMechanicType) as Spinner).selectedItem?.toString() ?: getString(R.string.select)
        val garageFrontImgFile = fileUploader!!.garageFrontPhoto
        val garageInsideImgFile = fileUploader!!.garageInsidePhoto
        val addressFrontImgFile = fileUploader!!.addressFrontPhoto
        val addressBackImgFile = fileUploader!!.addressBackPhoto
        if (mechanicImageFile == null) {
            if (existingMechPhoto.isNullOrEmpty()) {
                AppUtils.showToast(this, getString(R.string.upload_mechanic_photo))
                return

            }
        }
        if (mechanicType == getString(R.string.select)) {
            AppUtils.showToast(this, getString(R.string.select_mechanic_type))
            return
        }
        if (garageFrontImgFile == null) {
            AppUtils.showToast(this, getString(R.string.upload_garage_front_photo))
            return
        }
        if (garageInsideImgFile == null) {
            if (existingGarageInside.isNullOrEmpty()) {
                AppUtils.showToast(this, getString(R.string.upload_garaga_inside_photo))
                return
            }
        }
        if (addressFrontImgFile == null) {
            if (existingAddressFront.isNullOrEmpty()) {
                AppUtils.showToast(this, getString(R.string.upload_address_front))
                return
            }
        }
        if (addressBackImgFile == null) {
            if (existingAddressBack.isNullOrEmpty()) {
                AppUtils.showToast(this, getString(R.string.upload_address_back))
                return
            }
        }

        val oneTimeService = OneTimeService()

        if (!existingMechPhoto.isNullOrEmpty()) oneTimeService.strPhoto = existingMechPhoto
        if (!existingGarageInside.isNullOrEmpty()) oneTimeService.shopInsidePhoto = existingGarageInside
        if (!existingAddressFront.isNullOrEmpty()) oneTimeService.shopProofPhoto1 = existingAddressFront
        if (!existingAddressBack.isNullOrEmpty()) oneTimeService.shopProofPhoto2 = existingAddressBack

        oneTimeService.tagType = mechanicType
        uploadPhotos(oneTimeService)
    }


    /**
     * Runs the uploads one after another on a background thread, writing each returned path into
     * oneTimeService. It stops at the first empty path with code "400", and photos already sent by
     * then are not undone. The request object is changed on the background thread and read again
     * only in onPostExecute, on the main thread.
     */
    private fun uploadPhotos(oneTimeService: OneTimeService) {
        ProgressUtil.show(this)
        object : AsyncTask<Void, Void, Status>() {
            protected override fun doInBackground(vararg voids: Void): com.valbelix.loyaltylibrary.modal.Status {
                val status = com.valbelix.loyaltylibrary.modal.Status()
                var path: String?
                val fileUplaoder = CacheUtils.getFileUploader()
                val imgMechanic = fileUplaoder!!.mechanicPhoto
                if (imgMechanic != null) {
                    path = FileUtils.sendImageToServer("PROFILE", (imgMechanic))
                    if (path.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                    oneTimeService.strPhoto = (path)
                }
                val imgGarageFront = fileUplaoder!!.garageFrontPhoto
                if (imgGarageFront != null) {
                     // shopPhoto is filled only here, since the garage front has no stored
                     // fallback.
                     path = FileUtils.sendImageToServer("SHOP", (imgGarageFront))
                    if (path.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                    oneTimeService.shopPhoto = (path)
                }
                val imgGarageInside: MultipartBody.Part? = fileUplaoder!!.garageInsidePhoto
                if (imgGarageInside != null) {
                    path = FileUtils.sendImageToServer("SHOP_INSIDE", (imgGarageInside))
                    if (path.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                    oneTimeService.shopInsidePhoto = (path)
                }
                val imgAddressFront: MultipartBody.Part? = fileUplaoder!!.addressFrontPhoto
                if (imgAddressFront != null) {
                    path = FileUtils.sendImageToServer("ADDRESS_PROOF", imgAddressFront)
                    if (path.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                    oneTimeService.shopProofPhoto1 = (path)
                }
                val imgAddressBack: MultipartBody.Part? = fileUplaoder!!.addressBackPhoto
                if (imgAddressBack != null) {
                    // The back side uses the same "ADDRESS_PROOF" category as the front; only the
                    // target field differs.
                    path = FileUtils.sendImageToServer("ADDRESS_PROOF", imgAddressBack)
                    if (path.isNullOrEmpty()) {
                        status.code = "400"
                        status.message = "Failed"
                        return status
                    }
                    oneTimeService.shopProofPhoto2 = (path)
                }

                status.code = "200"
                status.message = "Success"
                return status
            }

            // Code "200" means every present photo was uploaded, so the record is posted. Any
            // other code shows both a toast and an error dialog.
            override fun onPostExecute(status: com.valbelix.loyaltylibrary.modal.Status) {
                ProgressUtil.stop()
                if (status.code == "200")
                    updateOneTimeService(oneTimeService)
                else{
                    ToastUtil.showToastmsg(mContext,"File upload issue")
                   showDialog()
                }
                super.onPostExecute(status)
            }
        }.execute()
    }


    /**
     * Shows the error dialog, swallowing any exception from building or showing it, such as when
     * the activity is already going away.
     */
    private fun showDialog() {
        try {
            val builder = AlertDialog.Builder(mContext)
            builder.setTitle("Error")
            builder.setMessage("File Upload Issue")
            builder.setNeutralButton("Ok") { dialogInterface, which -> dialogInterface.dismiss() }
            builder.create().show()
        } catch (ignore: java.lang.Exception) {
        }
    }

    /**
     * Adds the cached user id and the address and coordinates captured by onResume before posting.
     * These can still be empty or null if the lookup has not finished or location was never
     * enabled. On code "200", it shows the server message, leaves for a dashboard and marks the
     * cached user with ots = 1. Other codes show only the server message.
     */
    private fun updateOneTimeService(oneTimeService: OneTimeService) {

        ProgressUtil.show(this)
        val localUser = CacheUtils.getLoginUser()
        oneTimeService.intUserId = localUser.id!!
        oneTimeService.shopAddress = garageAddress
        oneTimeService.shopLat = latitude
        oneTimeService.shopLng = longitude
        RestAPI.service(localUser)
                .oneTimeService(oneTimeService)
                .enqueue(object : Callback<Status?> {
                    override fun onResponse(call: Call<Status?>, response: Response<Status?>) {
                        ProgressUtil.stop()
                        if (response.body() != null) {
                            if (response.body()!!.code == "200") {
                                ToastUtil.showToastmsg(mContext, response.body()!!.message)
                                navigateToDashboard()
                                // The dashboard start and the cache update run in the same
                                // callback, so the stored user is rewritten under "user" even
                                // though finish() has already been requested.
                                val user = CacheUtils.getLoginUser()
                                user.ots = 1
                                Paper.book().write("user", user)

                            } else {
                                ToastUtil.showToastmsg(mContext, response.body()!!.message)
                            }
                        } else {
                            ToastUtil.showToastmsg(mContext, (getString(R.string.error_problem_occured)))
                        }
                    }

                    override fun onFailure(call: Call<Status?>, t: Throwable) {
                        ProgressUtil.stop()
                        ToastUtil.showToastmsg(mContext, (getString(R.string.error_problem_occured)))
                    }
                })
    }

    /**
     * userType "RET", compared ignoring case, opens the mechanic dashboard and any other type the
     * general one; the !! throws if the type is null. This screen always finishes afterwards.
     */
    private fun navigateToDashboard() {

        if (CacheUtils.getLoginUser().userType!!.equals("RET", ignoreCase = true)) {
            startActivity(Intent(this, MechanicDashboardActivity::class.java))
        } else {
            startActivity(Intent(this, DashboardActivity::class.java))
        }
        finish()
    }
}
