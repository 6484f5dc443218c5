/*
 * Holds process-wide, in-memory state for multi-step forms: the new user, retailer and mechanic
 * objects, the file uploader, state/district/city lists with selected positions, a second parallel
 * set of those prefixed with r, and dream gift products. Screens write values through the set
 * functions and read them back later through the get functions or their property forms. Only the
 * login user lives outside memory; it is read from Paper storage on each request. clearUserDetails
 * resets the form objects and both location sets together, and the getFirst functions build
 * one-row placeholder lists.
 */
package com.valbelix.remap.util

import android.content.Context

import com.valbelix.loyaltylibrary.modal.AddRetailer
import com.valbelix.loyaltylibrary.modal.kotlin.CityMaster
import com.valbelix.loyaltylibrary.modal.kotlin.DistrictMaster
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftProduct
import com.valbelix.loyaltylibrary.modal.kotlin.FileUploader
import com.valbelix.loyaltylibrary.modal.kotlin.MechanicDetails
import com.valbelix.loyaltylibrary.modal.kotlin.StateMaster
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.R

import io.paperdb.Paper

/**
 * Cache class
 */
object CacheUtils {
    /**
     * The getters for this, addNewRetailer and addNewMechanic return a fresh empty object when the
     * field is null but do not store it, so edits to that object are lost unless it is passed back
     * to the matching setter.
     */
    private var newUserMaster: User? = null
    @get:JvmName("fileUploader")
    var fileUploader: FileUploader = FileUploader()
        private set
    private var addNewRetailer: AddRetailer? = null
    /**
     * The accessors are renamed on the JVM because the explicit getX/setX functions further down
     * already take the JVM names these accessors would otherwise get.
     */
    @get:JvmName("statePosition") @set:JvmName("statePosition")
    var statePosition: Int = 0
    @get:JvmName("states") @set:JvmName("states")
    var states: ArrayList<StateMaster> = ArrayList<StateMaster>()
    @get:JvmName("districts") @set:JvmName("districts")
    var districts: ArrayList<DistrictMaster> = ArrayList<DistrictMaster>()
    @set:JvmName("cities")
    var cities: ArrayList<CityMaster> = ArrayList<CityMaster>()
    @get:JvmName("districtPosition") @set:JvmName("districtPosition")
    var districtPosition: Int = 0
    private var cityPosition: Int = 0

    /**
     * A separate set of state/district/city data and positions, reached only through the R-named
     * functions and reset alongside the first set in clearUserDetails.
     */
    private var rstates: ArrayList<StateMaster> = ArrayList<StateMaster>()
    private var rdistricts: ArrayList<DistrictMaster> = ArrayList<DistrictMaster>()
    private var rcities: ArrayList<CityMaster> = ArrayList<CityMaster>()
    private var rstatePosition: Int = 0
    private var rdistrictPosition: Int = 0
    private var rcityPosition: Int = 0

    private var dreamGiftProductPosition: Int = 0

    private var addNewMechanic: MechanicDetails? = null

    /**
     * used to add the user details while adding new retailer
     * @param userMaster
     */
    fun setUser(userMaster: User) {
        newUserMaster = userMaster
    }

    fun setAddRetailerData(retailer: AddRetailer) {
        addNewRetailer = retailer
    }

    /**
     * clear fields  when user take action
     */
    fun clearUserDetails() {
        // Form objects are reset to new empty instances rather than null, and every location list
        // and position is reset; dreamGiftProducts and dreamGiftProductPosition are left as they
        // are.
        addNewRetailer = AddRetailer()
        newUserMaster = User()
        fileUploader = FileUploader()
        states = ArrayList<StateMaster>()
        districts = ArrayList<DistrictMaster>()
        cities = ArrayList<CityMaster>()
        statePosition = 0
        districtPosition = 0
        cityPosition = 0

        rstates = ArrayList<StateMaster>()
        rdistricts = ArrayList<DistrictMaster>()
        rcities = ArrayList<CityMaster>()
        rstatePosition = 0
        rdistrictPosition = 0
        rcityPosition = 0

        addNewMechanic = MechanicDetails()


    }

    /**
     * get the cached user details, or an empty user if none is set
     * @return
     */
    fun getUser(): User {
        return if (newUserMaster != null) newUserMaster!! else User()
    }

    /**
     * used to get the retailer data while adding the new retailer
     * @return
     */
    fun getNewRetailer(): AddRetailer {
        return if (addNewRetailer != null) addNewRetailer!! else AddRetailer()
    }

    /**
     * used to get the file uploader while  adding new user or retailer
     * @return
     */
    fun getFileUploader(): FileUploader {
        return if (fileUploader != null) fileUploader!! else FileUploader()
    }

    /**
     * used for set the uploader
     * @param userFileUploader
     */
    fun setFileUploader(userFileUploader: FileUploader) {
        fileUploader = userFileUploader
    }

    /**
     * get the login user
     * @return
     */
    fun getLoginUser(): User {
        // Nothing is cached here: every call reads the "user" key from Paper storage, and when the
        // key is absent the null result is replaced by an empty User.
        val loginUser = Paper.book().read<User>("user")
        return if (loginUser != null) loginUser else User()
    }

    /**
     * Property forms of the functions above, reading and writing the same values; on the JVM they
     * take other names so as not to clash with the functions.
     */
    val loginUser: User
        @JvmName("loginUser") get() = getLoginUser()

    val user: User
        @JvmName("user") get() = getUser()

    val newRetailer: AddRetailer
        @JvmName("newRetailer") get() = getNewRetailer()

    var addRetailerData: AddRetailer
        @JvmName("addRetailerData") get() = getNewRetailer()
        @JvmName("addRetailerData") set(value) = setAddRetailerData(value)

    var newMechanic: MechanicDetails
        @JvmName("newMechanic") get() = getNewMechanic()
        @JvmName("newMechanic") set(value) = setNewMechanic(value)


    /**
     * Each getFirst function builds a new one-element list whose only entry has the localized
     * R.string.select text as its name, giving a placeholder row.
     */
    fun getFirstState(context: Context): ArrayList<StateMaster> {
        val states = ArrayList<StateMaster>()
        val stateMaster = StateMaster()
        stateMaster.name = context.getString(R.string.select)
        states.add(stateMaster)
        return states
    }

    fun getFirstDistrict(context: Context): ArrayList<DistrictMaster> {
        val districts = ArrayList<DistrictMaster>()
        val districtMaster = DistrictMaster()
        districtMaster.name = context.getString(R.string.select)
        districts.add(districtMaster)
        return districts
    }

    fun getFirstCity(context: Context): ArrayList<CityMaster> {
        val cities = ArrayList<CityMaster>()
        val city = CityMaster()
        city.cityName = context.getString(R.string.select)
        cities.add(city)
        return cities
    }

    fun getFirstUser(context: Context): ArrayList<User> {
        val users = ArrayList<User>()
        val user = User()
        user.name = (context.getString(R.string.select))
        users.add(user)
        return users
    }

    /**
     * While states has entries the cached list itself is returned, so the caller's changes reach
     * the cache; when it is empty a new list is returned, so adding a state to it leaves states
     * empty until setStates is called.
     */
    fun getStates(): ArrayList<StateMaster> = if (states.isNotEmpty()) states else ArrayList<StateMaster>()

    fun getDistricts(): ArrayList<DistrictMaster> = if (districts.isNotEmpty()) districts else ArrayList<DistrictMaster>()

    /**
     * Positions are plain Ints and are not checked against the size of their lists.
     */
    fun getStatePosition(): Int = statePosition

    fun getDistrictPosition(): Int = districtPosition


    fun setStates(list: ArrayList<StateMaster>) {
        CacheUtils.states = list
    }

    fun setDistricts(list: ArrayList<DistrictMaster>) {
        CacheUtils.districts = list
    }

    fun setCities(list: ArrayList<CityMaster>) {
        CacheUtils.cities = list
    }

    fun setStatePosition(statePosition: Int) {
        CacheUtils.statePosition = statePosition
    }

    fun setDistrictPosition(districtPosition: Int) {
        CacheUtils.districtPosition = districtPosition
    }

    /**
     * Follows the same rule as getStates, applied to the r set.
     */
    fun getRStates(): ArrayList<StateMaster> = if (rstates.isNotEmpty()) rstates else ArrayList<StateMaster>()

    fun getRDistricts(): ArrayList<DistrictMaster> = if (rdistricts.isNotEmpty()) rdistricts else ArrayList<DistrictMaster>()

    fun getRStatePosition(): Int = rstatePosition

    fun getRDistrictPosition(): Int = rdistrictPosition

    fun setRStates(list: ArrayList<StateMaster>) {
        CacheUtils.rstates = list
    }

    fun setRDistricts(list: ArrayList<DistrictMaster>) {
        CacheUtils.rdistricts = list
    }

    fun setRStatePosition(rstatePosition: Int) {
        CacheUtils.rstatePosition = rstatePosition
    }

    fun setRDistrictPosition(rdistrictPosition: Int) {
        CacheUtils.rdistrictPosition = rdistrictPosition
    }


    fun getNewMechanic(): MechanicDetails {
        return if (addNewMechanic != null) addNewMechanic!! else MechanicDetails()
    }

    fun setNewMechanic(mechanic: MechanicDetails) {
        addNewMechanic = mechanic
    }

    /**
     * Unlike clearUserDetails, this resets only the uploader and leaves every other cached value
     * in place.
     */
    fun clearFileUploader() {
        fileUploader = FileUploader()
    }

    private var dreamGiftProducts: ArrayList<DreamGiftProduct> = ArrayList<DreamGiftProduct>()
    fun getProductList(): ArrayList<DreamGiftProduct> {
        return if (dreamGiftProducts.isNotEmpty()) dreamGiftProducts else ArrayList<DreamGiftProduct>()
    }

    fun getFirstProductCode(context: Context): ArrayList<DreamGiftProduct> {
        val data = ArrayList<DreamGiftProduct>()
        val product = DreamGiftProduct()
        // The placeholder row carries the literal code "Select" with an empty name and empty
        // points.
        product.productCode = "Select"
        product.productName = ""
        product.productPoints = ""
        data.add(product)
        return data
    }

    fun setProductCode(arrayList: ArrayList<DreamGiftProduct>) {
        // The given list itself is kept, so later changes the caller makes to it are seen by
        // getProductList.
        CacheUtils.dreamGiftProducts = arrayList
    }

    fun getDGProductPosition(): Int = dreamGiftProductPosition


    fun setDGProductPosition(dreamGiftProductPosition: Int) {
        CacheUtils.dreamGiftProductPosition = dreamGiftProductPosition
    }
}
