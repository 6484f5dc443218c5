package com.valbelix.remap.activity.addMechanic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.util.CacheUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream

/**
 * Photo files of the registration screens: compressing, storing in the FileUploader and uploading.
 */
object FileUtils {

    /**
     * Longest side, in pixels, that a compressed photo keeps at most (halving steps).
     */
    private const val MAX_IMAGE_SIZE = 1024

    /**
     * Decodes the image at imageUri scaled down and writes it as a JPEG file. Returns its path, or
     * null when the image cannot be decoded. Throws when the Uri cannot be read.
     */
    fun compressImage(context: Context, imageUri: String): String? {
        val uri = Uri.parse(imageUri)
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
        var sampleSize = 1
        while (options.outWidth / sampleSize > MAX_IMAGE_SIZE || options.outHeight / sampleSize > MAX_IMAGE_SIZE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null
        return getFilePath(bitmap, context)
    }

    /**
     * Writes bitmap as a JPEG file in the app's pictures folder and returns its path.
     */
    fun getFilePath(bitmap: Bitmap, context: Context): String? {
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        folder.mkdirs()
        val file = File(folder, "IMG_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return file.absolutePath
    }

    /**
     * Stores the file at path, and its upload part, in CacheUtils' FileUploader in the slot of
     * requestCode: 1 shop, 2 user, 3 mechanic, 4 garage front, 5 garage inside, 6 address proof
     * front, 7 address proof back, 8 retailer owner, 9 retailer shop front, 10 retailer ID proof
     * front and 11 retailer ID proof back.
     */
    fun setToFileUploader(requestCode: Int, path: String) {
        val file = File(path)
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("image/*"), file))
        val fileUploader = CacheUtils.getFileUploader()
        when (requestCode) {
            1 -> {
                fileUploader.shopFile = file
                fileUploader.shopPhoto = part
            }
            2 -> {
                fileUploader.userFile = file
                fileUploader.userPhoto = part
            }
            3 -> {
                fileUploader.mechanicFile = file
                fileUploader.mechanicPhoto = part
            }
            4 -> {
                fileUploader.garageFrontFile = file
                fileUploader.garageFrontPhoto = part
            }
            5 -> {
                fileUploader.garageInsideFile = file
                fileUploader.garageInsidePhoto = part
            }
            6 -> {
                fileUploader.addressFrontFile = file
                fileUploader.addressFrontPhoto = part
            }
            7 -> {
                fileUploader.addressBackFile = file
                fileUploader.addressBackPhoto = part
            }
            8 -> {
                fileUploader.retailerOwnerPhotoFile = file
                fileUploader.retailerOwnerPhoto = part
            }
            9 -> {
                fileUploader.retailerShopFrontFile = file
                fileUploader.retailerShopFrontPhoto = part
            }
            10 -> {
                fileUploader.retailerIdProofFrontFile = file
                fileUploader.retailerIdProofFrontPhoto = part
            }
            11 -> {
                fileUploader.retailerIdProofBackFile = file
                fileUploader.retailerIdProofBackPhoto = part
            }
        }
        CacheUtils.setFileUploader(fileUploader)
    }

    /**
     * Uploads part under category (PROFILE, SHOP, ...) and returns the name the server stored it
     * under, or null when the upload fails. It blocks, so callers run it off the main thread.
     */
    fun sendImageToServer(category: String, part: MultipartBody.Part): String? {
        return try {
            val status = RestAPI.service(CacheUtils.getLoginUser()).upload(category, part).execute().body()
            if (status != null && status.code == "200") status.message else null
        } catch (e: Exception) {
            null
        }
    }
}
