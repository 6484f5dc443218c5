/*
 * Lets the user attach a person photo and a firm photo, each taken from the gallery or from a
 * camera. Each result is compressed to a file, the file name is shown, and the path is given to
 * FileUtils.setToFileUploader under the slot's request code. uploadPhotos later reads the parts
 * cached in CacheUtils.fileUploader and sends them on a background thread. It writes the returned
 * values onto the cached user and, on success, passes that user to uploadUser. As an OnBackEvent,
 * a back press from the host activity calls validateData(false).
 */
package com.valbelix.remap.activity.addMechanic

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.desmond.squarecamera.CameraActivity
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.PermissionUtils
import com.valbelix.remap.util.ProgressUtil
import java.io.File

class AddressComFragment : Fragment(),OnBackEvent {

    /**
     * Request code for the firm photo. It is also the slot key given to setToFileUploader.
     */
    private var shopPhoto: Int = 1
    /**
     * Request code for the person photo, and its slot key in the same way.
     */
    private var userPhoto: Int = 2

    /**
     * onClicks uses view!!, which depends on onCreateView having already returned the layout by
     * this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onClicks()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_address_com, container, false)
    }

    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    private fun onClicks() {

        view!!.findViewById<Button>(R.id.btnPersonPhoto).setOnClickListener {
            selectOrCaptureImage(userPhoto)
        }

        view!!.findViewById<Button>(R.id.btnFirmPhoto).setOnClickListener {
            selectOrCaptureImage(shopPhoto)
        }

        view!!.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            validateData(true)
        }

    }

    /**
     * Dialog item 0 opens the gallery and item 1 opens the camera. The request code travels with
     * either choice, so onActivityResult can tell which slot the image fills.
     */
    private fun selectOrCaptureImage(imageRequest: Int) {
        val context = view!!.context
        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.select_action))
        builder.setItems(
            arrayOf<CharSequence>(getString(R.string.select_from_gallery), getString(R.string.capture_from_camera))
        ) { dialogInterface, options ->
            when (options) {
                0 -> choosePhotoFromGallery(imageRequest)
                1 -> takePhotoFromCamera(imageRequest)
            }
        }
        builder.show()
    }

    private fun choosePhotoFromGallery(imageRequest: Int) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, imageRequest)
    }

    private fun takePhotoFromCamera(imageRequest: Int) {
        // Takes one of three paths. Below M, the capture intent starts with no runtime check. From
        // M through P, with permission granted, it opens CameraActivity. On Q and later, it starts
        // the system capture intent only if some app can handle it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.isPermissionGranted(context!!, Manifest.permission.CAMERA)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (intent.resolveActivity(context!!.packageManager) != null)
                        startActivityForResult(intent, imageRequest)
                } else {
                    val intentCustomCamera = Intent(context, CameraActivity::class.java)
                    startActivityForResult(intentCustomCamera, imageRequest)
                }
            } else ActivityCompat.requestPermissions(activity!!, arrayOf(Manifest.permission.CAMERA), PermissionUtils.REQUEST_CAMERA_PERMISSION)
        } else {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(intent, imageRequest)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var bitmap: Bitmap? = null
        // A cancelled pick or capture leaves both slots unchanged.
        if (resultCode != Activity.RESULT_OK) return
        var picUri: Uri? = data!!.data
        // When no Uri comes back, the thumbnail Bitmap under extras "data" is saved and given a
        // Uri.
        if (picUri == null) {
            bitmap = data.extras?.get("data") as Bitmap
            picUri = AppUtils.getImageUri(context!!, bitmap)
        }
        var fileLoc: String? = null
        try {
            fileLoc = FileUtils.compressImage(context!!, picUri!!.toString())
        } catch (e: Exception) {
            // The fallback works only when a Bitmap came from extras. A gallery Uri that fails to
            // compress leaves fileLoc null, and the error toast is shown.
            if (bitmap != null) fileLoc = FileUtils.getFilePath(bitmap, context!!)
        }
        if (fileLoc == null) return AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
        val imgFile = File(fileLoc!!)
        // Any other request code still gets compressed but fills no slot.
        if (requestCode == shopPhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvFirmPhoto), imgFile.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode,fileLoc)
        } else if (requestCode == userPhoto) {
            AppUtils.checkNullAndSetText(view!!.findViewById<TextView>(R.id.tvPersonPhoto), imgFile.name, getString(R.string.file))
            FileUtils.setToFileUploader(requestCode,fileLoc)
        }
    }

    private fun validateData(validate: Boolean) {
        CacheUtils.newRetailer
    }

    private fun uploadUser(user: User) {
        ProgressUtil.show(context!!)
        user.addedBY = CacheUtils.loginUser.id
    }

    override fun onBackClickedAddressFragment() {
        validateData(false)
    }

    private fun uploadPhotos() {
        // The user is read once, before the task starts. The photo fields are written onto that
        // same object, which is then handed to uploadUser.
        val user = CacheUtils.user
        showProgress()
        object : AsyncTask<Void, Void, Status>() {
            // Runs off the main thread, and the parts are uploaded one after the other: person
            // photo first, then firm photo.
            override fun doInBackground(vararg params: Void): com.valbelix.loyaltylibrary.modal.Status {
                val fileUploader = CacheUtils.fileUploader
                val userPhotoPart = fileUploader.userPhoto
                // A missing part is skipped. When both are missing, nothing is sent and the result
                // is still "200".
                if (userPhotoPart != null) {
                    val response = FileUtils.sendImageToServer("PROFILE", userPhotoPart)
                    // A null or empty server reply counts as failure. If the person photo
                    // succeeded and the firm photo fails, user.photo is already set on the cached
                    // user.
                    if (response.isNullOrEmpty()) return com.valbelix.loyaltylibrary.modal.Status().apply {
                        code = "400"
                        message = "Failed"
                    }
                    user.photo = response
                }
                val shopPhotoPart = fileUploader.shopPhoto
                if (shopPhotoPart != null) {
                    val response = FileUtils.sendImageToServer("SHOP", shopPhotoPart)
                    if (response.isNullOrEmpty()) return com.valbelix.loyaltylibrary.modal.Status().apply {
                        code = "400"
                        message = "Failed"
                    }
                    user.shopPhoto = response
                }
                return com.valbelix.loyaltylibrary.modal.Status().apply {
                    code = "200"
                    message = "Success"
                }
            }

            // Runs on the main thread and stops the progress shown before the task started.
            override fun onPostExecute(result: com.valbelix.loyaltylibrary.modal.Status) {
                stopProgress()
                // Success is matched by the string "200" from the Status built in doInBackground.
                if (result.code == "200") uploadUser(user)
                else AppUtils.showToast(context!!, "File upload issue")
            }
        }.execute()
    }
}
