/*
 * Holds several photos for upload, each kept twice: as a java.io.File and as an OkHttp
 * MultipartBody.Part for a multipart request. The two halves of a pair are set separately, and
 * nothing here keeps them in step, so a Part can be null while its File is set, or the reverse.
 * All fields start null.
 */
package com.valbelix.loyaltylibrary.modal.kotlin

import java.io.File

import okhttp3.MultipartBody

class FileUploader {
    var userFile: File? = null
    var userPhoto: MultipartBody.Part? = null
    var mechanicFile: File? = null
    var mechanicPhoto: MultipartBody.Part? = null
    var garageInsideFile: File? = null
    var garageInsidePhoto: MultipartBody.Part? = null
    var shopFile: File? = null
    var shopPhoto: MultipartBody.Part? = null
    var garageFrontFile: File? = null
    var garageFrontPhoto: MultipartBody.Part? = null
    var addressFrontFile: File? = null
    var addressFrontPhoto: MultipartBody.Part? = null
    var addressBackFile: File? = null
    var addressBackPhoto: MultipartBody.Part? = null

    /**
     * The retailer pairs follow the same File and Part pattern; their Part names match the photo
     * fields of AddRetailer.
     */
    var retailerOwnerPhotoFile: File? = null
    var retailerOwnerPhoto: MultipartBody.Part? = null

    var retailerShopFrontFile: File? = null
    var retailerShopFrontPhoto: MultipartBody.Part? = null

    var retailerIdProofFrontFile: File? = null
    var retailerIdProofFrontPhoto: MultipartBody.Part? = null

    var retailerIdProofBackFile: File? = null
    var retailerIdProofBackPhoto: MultipartBody.Part? = null
}
