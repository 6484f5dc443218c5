package com.valbelix.loyaltylibrary.modal.kotlin

import java.io.File

import okhttp3.MultipartBody

/**
 * Pairs each File with a multipart part; they are set separately, and nothing here keeps them in
 * step.
 */
class FileUploader {
    // These photos read back as nullable but may only be set to non-null parts
    var userFile: File? = null
    private var userPhoto: MultipartBody.Part? = null
    var mechanicFile: File? = null
    private var mechanicPhoto: MultipartBody.Part? = null
    var garageInsideFile: File? = null
    private var garageInsidePhoto: MultipartBody.Part? = null
    var shopFile: File? = null
    private var shopPhoto: MultipartBody.Part? = null
    var garageFrontFile: File? = null
    private var garageFrontPhoto: MultipartBody.Part? = null
    var addressFrontFile: File? = null
    private var addressFrontPhoto: MultipartBody.Part? = null
    var addressBackFile: File? = null
    private var addressBackPhoto: MultipartBody.Part? = null

    /**
     * The four retailer parts are public vars, so unlike the private parts above they can be set
     * back to null.
     */
    var retailerOwnerPhotoFile: File? = null
    var retailerOwnerPhoto: MultipartBody.Part? = null

    var retailerShopFrontFile: File? = null
    var retailerShopFrontPhoto: MultipartBody.Part? = null

    var retailerIdProofFrontFile: File? = null
    var retailerIdProofFrontPhoto: MultipartBody.Part? = null

    var retailerIdProofBackFile: File? = null
    var retailerIdProofBackPhoto: MultipartBody.Part? = null

    /**
     * Explicit getters are needed because the backing fields are private.
     */
    fun getUserPhoto(): MultipartBody.Part? = userPhoto

    fun getShopPhoto(): MultipartBody.Part? = shopPhoto

    fun getMechanicPhoto(): MultipartBody.Part? = mechanicPhoto

    fun getGarageFrontPhoto(): MultipartBody.Part? = garageFrontPhoto

    fun getGarageInsidePhoto(): MultipartBody.Part? = garageInsidePhoto

    fun getAddressFrontPhoto(): MultipartBody.Part? = addressFrontPhoto

    fun getAddressBackPhoto(): MultipartBody.Part? = addressBackPhoto

    /**
     * The parameter is non-null, so a part, once set, cannot be cleared through this class.
     */
    fun setUserPhoto(userPhoto: MultipartBody.Part) {
        this.userPhoto = userPhoto
    }

    fun setShopPhoto(shopPhoto: MultipartBody.Part) {
        this.shopPhoto = shopPhoto
    }

    fun setMechanicPhoto(mechanicPhoto: MultipartBody.Part) {
        this.mechanicPhoto = mechanicPhoto
    }

    fun setGarageFrontPhoto(garageFrontPhoto: MultipartBody.Part) {
        this.garageFrontPhoto = garageFrontPhoto
    }

    fun setGarageInsidePhoto(garageInsidePhoto: MultipartBody.Part) {
        this.garageInsidePhoto = garageInsidePhoto
    }

    fun setAddressFrontPhoto(addressFrontPhoto: MultipartBody.Part) {
        this.addressFrontPhoto = addressFrontPhoto
    }

    fun setAddressBackPhoto(addressBackPhoto: MultipartBody.Part) {
        this.addressBackPhoto = addressBackPhoto
    }
}
