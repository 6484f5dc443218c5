/*
 * Declares the Retrofit HTTP endpoints of the loyalty backend. Each method returns a Call that the
 * caller must execute or enqueue before any request is sent. RestAPI builds the service on
 * API_URL, so relative paths such as "user/sale" are appended to that base URL. Methods that carry
 * an absolute URL in their annotation, or take an @Url argument, bypass the base URL. The
 * companion object holds that base URL along with fixed URL prefixes for media and documents.
 */
package com.valbelix.loyaltylibrary.server

import com.valbelix.loyaltylibrary.modal.AddRetailer
import com.valbelix.loyaltylibrary.modal.CaptureResponse
import com.valbelix.loyaltylibrary.modal.CaptureSale
import com.valbelix.loyaltylibrary.modal.ChangePassword
import com.valbelix.loyaltylibrary.modal.RedemptionDetail
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.ValidateMobileNumber
import com.valbelix.loyaltylibrary.modal.java.CouponStatus
import com.valbelix.loyaltylibrary.modal.java.CouponVerify
import com.valbelix.loyaltylibrary.modal.java.DownloadCentre
import com.valbelix.loyaltylibrary.modal.java.DownloadCentreLog
import com.valbelix.loyaltylibrary.modal.java.GeoAddress
import com.valbelix.loyaltylibrary.modal.java.Notification
import com.valbelix.loyaltylibrary.modal.java.NotificationCount
import com.valbelix.loyaltylibrary.modal.java.Payout
import com.valbelix.loyaltylibrary.modal.java.TransactionHistory
import com.valbelix.loyaltylibrary.modal.kotlin.CityMaster
import com.valbelix.loyaltylibrary.modal.kotlin.Dashboard
import com.valbelix.loyaltylibrary.modal.kotlin.DistrictMaster
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftPointDetails
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftProduct
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.Gallery
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.loyaltylibrary.modal.kotlin.MechanicDetails
import com.valbelix.loyaltylibrary.modal.kotlin.MisPartsReport
import com.valbelix.loyaltylibrary.modal.kotlin.MisPointReport
import com.valbelix.loyaltylibrary.modal.kotlin.OneTimeService
import com.valbelix.loyaltylibrary.modal.kotlin.Points
import com.valbelix.loyaltylibrary.modal.kotlin.Remarks
import com.valbelix.loyaltylibrary.modal.kotlin.StateMaster
import com.valbelix.loyaltylibrary.modal.kotlin.Status1
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.modal.kotlin.Visit

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface APIService {

    companion object {
        /**
         * Ends with a slash, which Retrofit needs on a base URL so that relative paths append to
         * it. For example, "user/sale" becomes API_URL followed by "user/sale".
         */
        val API_URL = "https://api.example:18093/remap/api/"
        const val IMAGE_SAVING = "https://media.example:18011/remap/api/file/"
        /**
         * This and the following values are prefixes ending in a slash, so a file name can be
         * appended directly.
         */
        val ADDRESS_PROOF = "http://media.example/images/addressproof/"
        val IMAGE_PROFILE = "http://media.example/images/"
        val SHOP_INSIDE = "http://media.example/images/inside/"
        val DOWNLOAD_PDF_URL = "http://portal.example/docs/"
    }

    /**
     * The absolute URL overrides the base URL, so this upload goes to the media host on port
     * 18011. image_related is sent as a query parameter, and the file travels as a single prebuilt
     * part that carries its own headers.
     */
    @Multipart
    @Headers("Accept: application/json")
    @POST("https://media.example:18011/remap/api/file/")
    fun upload(@Query("image_related") image_related: String, @Part body: MultipartBody.Part): Call<Status>

    /**
     * The caller passes the complete URL when invoking the method. The body is returned raw rather
     * than converted, so the caller must read or close the ResponseBody to free the connection.
     */
    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>

    @POST("user/addRetailer")
    fun uploadUser(@Body user: AddRetailer): Call<Status1>

    @POST("user/oneTimeService")
    fun oneTimeService(@Body oneTimeService: OneTimeService): Call<Status>

    @POST("user/addMechanic")
    fun uploadMechanicDetails(@Body user: MechanicDetails): Call<Status>

    /**
     * The filter is posted as a JSON body, not as query parameters. The trailing slash is part of
     * the path that is sent.
     */
    @POST("user/mechanic/")
    fun loadMechanics(@Body filterReq: FilterReq): Call<List<Mechanic>>

    /**
     * Uses the same request and response types as loadMechanics and differs only in path.
     */
    @POST("user/retailer/")
    fun getRetailer(@Body filterReq: FilterReq): Call<List<Mechanic>>

    @POST("user/coupon/verify")
    fun verifyUPI(@Body couponVerify: CouponVerify): Call<CouponStatus>

    @GET("user/notification/count")
    fun notificationCount(): Call<NotificationCount>

    @GET("user")
    fun getUser(): Call<User>

    @GET("user/det")
    fun getUserDet(): Call<User>

    fun upload(body: MultipartBody.Part): Call<Status>

    /**
     * The id value replaces {id} after URL encoding. Here it is a String, while getPoints takes a
     * Long.
     */
    @POST("user/{id}/geoTag")
    fun updateGeoLocation(@Path("id") id: String, @Body user: User): Call<Status1>

    /**
     * Posts the same FilterReq body as the other list queries and returns the same Mechanic list
     * type.
     */
    @POST("user/nearby/")
    fun getNearByUsers(@Body filterReq: FilterReq): Call<List<Mechanic>>

    @GET("state/")
    fun getStates(): Call<List<StateMaster>>

    @GET("user/payoutReport")
    fun payoutReport(): Call<List<Payout>>

    /**
     * Returns districts for one state; getCities then needs both that stateId and a districtId.
     */
    @GET("district/state/{stateId}")
    fun getDistricts(@Path("stateId") stateId: Long): Call<List<DistrictMaster>>

    /**
     * Both path segments must be filled, so cities can only be requested once a state and a
     * district are known.
     */
    @GET("city/state/{stateId}/district/{districtId}")
    fun getCities(@Path("stateId") stateId: Long, @Path("districtId") districtId: Long): Call<List<CityMaster>>

    @GET("user/transactionHistory")
    fun transactionHisoty(): Call<List<TransactionHistory>>

    @GET("user/notifications")
    fun notifications(): Call<List<Notification>>

    @POST("dashboard/filter")
    fun loadDashBoard(@Body filterReq: FilterReq): Call<Dashboard>

    @GET("user/{id}/points")
    fun getPoints(@Path("id") id: Long): Call<Points>

    /**
     * Shares the "user" path with getUser and is told apart only by the HTTP method: POST sends a
     * filter and gets a list, while GET returns a single User.
     */
    @POST("user")
    fun loadUsers(@Body filterReq: FilterReq): Call<List<User>>

    /**
     * One sale request can produce several responses, so a list is returned.
     */
    @POST("user/sale")
    fun sale(@Body captureSale: CaptureSale): Call<List<CaptureResponse>>


    @POST("user/validateMobileMechanic")
    fun validateMobileMechanic(@Body validateMobileNumber: ValidateMobileNumber): Call<Status>


    @POST("user/checkMobileOrRetailerCode")
    fun checkRetOrMobile(@Body validateMobileNumber: ValidateMobileNumber): Call<Status>

    @POST("user/changePswd")
    fun changePassword(@Body changePassword: ChangePassword): Call<Status>

    @GET("geoAddress/get")
    fun getGeoAddress(): Call<GeoAddress>

    @POST("geoAddress/update")
    fun updateGeoAddress(@Body geoAddress: GeoAddress): Call<Status>


    @GET("mis/partsRate/{mobileNo}")
    fun getPartsReport(@Path("mobileNo") mobileNo: String): Call<MisPartsReport>

    @GET("mis/pointsRate/{mobileNo}")
    fun getPointsReport(@Path("mobileNo") mobileNo: String): Call<MisPointReport>

    /**
     * This Accept header applies only to this method, in addition to any headers the client adds.
     */
    @Headers("Accept: application/json")
    @POST("user/forgotPswd")
    fun forgotPswd(@Body user: User): Call<Status>

    @POST("redemption")
    fun getRedemptionList(@Body filterReq: FilterReq): Call<List<RedemptionDetail>>


    @POST("visit/checkIn")
    fun checkIn(@Body visit: Visit): Call<Status1>

    /**
     * The uuid fills the path segment, while the Visit body carries the remaining check-out data.
     */
    @POST("visit/{uuid}/checkOut")
    fun checkOut(@Path("uuid") uuid: String, @Body visit: Visit): Call<Status1>

    @POST("user/galleryData")
    fun getGalleryData(@Body gallery: Gallery): Call<List<Gallery>>

    /**
     * The value is URL-encoded into a path segment, so it can contain characters such as spaces or
     * colons.
     */
    @GET("downloadcentre/get/{lastmodified}")
    fun gallery(@Path("lastmodified") lastModified: String): Call<List<DownloadCentre>>

    @POST("downloadcentre/log")
    fun saveDownloadLog(@Body downloadCenterLog: DownloadCentreLog): Call<Status>


    @POST("mis/addRemarks")
    fun updateRemarks(@Body remarks: Remarks): Call<Status>


    @GET("dreamGift/getProductList")
    fun getDreamGiftProductList():Call<List<DreamGiftProduct>>


    @GET("dreamGift/getPointDetails/{productCode}")
    fun getDreamGiftPointDetails(@Path("productCode") productCode: String):Call<DreamGiftPointDetails>

    /**
     * Uses the same response type and productCode path argument as getDreamGiftPointDetails and
     * differs only in path.
     */
    @GET("dreamGift/updateDreamGift/{productCode}")
    fun getFinalDreamGiftPointDetails(@Path("productCode") productCode: String):Call<DreamGiftPointDetails>




}
