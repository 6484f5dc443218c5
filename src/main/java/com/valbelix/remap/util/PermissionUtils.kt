/*
 * Wraps an Activity to ask for runtime permissions and to open the image gallery, and the results
 * come back to that activity under the request codes defined here.
 * requestForAllMandataryPermissions runs addPermission over a fixed list, which collects each
 * permission not yet granted, and then asks for all of them in one request with code 124. The
 * companion repeats some codes and offers a static grant check that needs no instance.
 */
package com.valbelix.remap.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import java.util.ArrayList

/**
 * This class is used for maintain the user permissions.
 * If any kinds of permisions are missing, that request will popup
 */
class PermissionUtils(private val activity: Activity) {

     /**
      * The activity's onRequestPermissionsResult and onActivityResult must match these codes; 1
      * and 124 are also defined in the companion with the same values.
      */
     val REQUEST_CAMERA_PERMISSION = 1
     val REQUEST_IMAGE_GALLARY = 2
     val REQUEST_GALLERY_PERMISSION = 3

     val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

    /**
     * This method is used to request all mandatory permission used by app
     */
    fun requestForAllMandataryPermissions() {

        // permissionsList ends up with every permission that is not granted, whatever
        // addPermission returns.
        val permissionsNeeded = ArrayList<String>()
        val permissionsList = ArrayList<String>()
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS")
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION))
            permissionsNeeded.add("GPS")
        if (!addPermission(permissionsList, Manifest.permission.WRITE_SETTINGS))
            permissionsNeeded.add("WRITE_SETTINGS")
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("READ_PHONE_STATE")
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_NETWORK_STATE))
            permissionsNeeded.add("ACCESS_NETWORK_STATE")
        if (!addPermission(permissionsList, Manifest.permission.WAKE_LOCK))
            permissionsNeeded.add("WAKE_LOCK")
        if (!addPermission(permissionsList, Manifest.permission.RECEIVE_BOOT_COMPLETED))
            permissionsNeeded.add("RECEIVE_BOOT_COMPLETED")
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA")
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage")
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("Read External Storage")
        if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
            permissionsNeeded.add("Call")

        // All missing permissions go out in one request under code 124 rather than one request per
        // permission.
        val permissionArr = permissionsList.toTypedArray()

        ActivityCompat.requestPermissions(activity, permissionArr, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
    }

    /**
     * Appends the permission when it is not granted. It returns false only when it is not granted
     * and no rationale should be shown, and true when it is granted or a rationale is due.
     */
    private fun addPermission(permissionsList: MutableList<String>, permission: String): Boolean {
           if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
               permissionsList.add(permission)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                   return false
        }
           return true
    }

    private fun requestGalleryPermission(permission: String) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), REQUEST_GALLERY_PERMISSION)
    }

    /**
     * Requests both permissions together under the camera request code 1.
     */
    private fun requestForPermission(permission: String, permisson1: String) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission, permisson1), REQUEST_CAMERA_PERMISSION)
    }


    companion object {
        val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124

        val REQUEST_CALL_PERMISSION = 4

        val REQUEST_CAMERA_PERMISSION = 1

        /**
         * Returns true only when checkCallingOrSelfPermission reports PERMISSION_GRANTED.
         */
        fun isPermissionGranted(context: Context, permission: String): Boolean {
            return if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                false
            } else {
                true
            }
        }
    }


    /**
     * Opens a chooser for an image picked from external media; the chosen image reaches the
     * activity's onActivityResult with code 2.
     */
    fun launchGallary() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"

        activity.startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_IMAGE_GALLARY)
    }

}
