/*
 * Loads a list of Mechanic records from the server for a FilterReq and lets the user act on a
 * tapped one through a bottom menu sheet offering points, coupons and gift redemption. onCreate
 * reads an optional filter from the launching intent, attaches the adapter and starts the fetch,
 * and the Retrofit callback then fills the adapter or shows the empty view. The HomeView callbacks
 * update a mechanic's geolocation, check in and check out. Each reads the device position through
 * GPSTracker, posts it, and on success restarts this same activity with the same filter instead of
 * reloading in place. Every request opens the one shared ProgressDialog through show, and each of
 * its callback paths closes it through stop.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import butterknife.ButterKnife

import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.flipboard.bottomsheet.commons.MenuSheetView.MenuType
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.loyaltylibrary.modal.kotlin.Status1
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.modal.kotlin.Visit
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.fragment.HomeView
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.GPSTracker
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.StringUtils
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.view.adapter.UserAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION")
class UsersListingActivity : BaseActivity(), HomeView {


    /**
     * Starts as an empty FilterReq and is replaced by the "FILTER" extra when one is present.
     * Every self-restart (refresh, geolocation success, check-in dialog) puts it back as "FILTER",
     * so the same query survives the restart.
     */
    private var filterReq = FilterReq()

    /**
     * Hands HomeView this activity itself.
     */
    override fun getChild(): Activity {
        return this
    }

    /**
     * Set just before the coupon screen opens; onResume consumes it to refetch the list once when
     * the user comes back.
     */
    private var isGoingToCoupon = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dashboard_layout)
        ButterKnife.bind(this)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion relies on the toolbar being installed as the action bar on the
        // line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.users)


        val bundle = intent.extras
        if (bundle != null) {
            // The nullable cast turns a missing or null "FILTER" value into null, so the default
            // filter stays in place.
            val filterReqTemp: FilterReq? = bundle.getSerializable("FILTER") as FilterReq?
            if (filterReqTemp != null)
                filterReq = filterReqTemp
        }


        // mAdapter is lateinit and is read by processData, the item click listener and the search
        // callbacks. It has to be assigned here, before fetchMechanics or any listener can run, or
        // reading it throws.
        mAdapter = UserAdapter(this, this)

        findViewById<ListView>(android.R.id.list).adapter = mAdapter

        fetchMechanics()

        findViewById<ListView>(android.R.id.list).onItemClickListener =
            AdapterView.OnItemClickListener { _, view, position, id ->
                AppUtils.hideKeyboard(this)
                val mechanic = mAdapter.getItem(position)
                showMenuSheet(MenuType.GRID, mechanic)
            }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item?.itemId == R.id.action_refresh) {
            overridePendingTransition(0, 0)
            val intent = Intent(this, UsersListingActivity::class.java)
            intent.putExtra("FILTER", filterReq)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the progress dialog, then posts filterReq. A network failure shows a toast and closes
     * the dialog. Every HTTP response, error statuses included, goes to processData. Retrofit
     * gives a null body for a non-2xx response, so a 500 ends in the no-data view rather than a
     * toast.
     */
    private fun fetchMechanics() {
        show(this@UsersListingActivity)
        RestAPI.service(CacheUtils.getLoginUser())
            .loadMechanics(filterReq).enqueue(object : Callback<List<Mechanic>> {
                override fun onFailure(call: Call<List<Mechanic>>, t: Throwable) {
                    ToastUtil.showToastmsg(
                        this@UsersListingActivity,
                        getString(R.string.error_problem_occured)
                    )
                    this@UsersListingActivity.stop()
                }

                override fun onResponse(
                    call: Call<List<Mechanic>>,
                    response: Response<List<Mechanic>>
                ) {
                    processData(response.body())
                }
            })
    }

    /**
     * With a null or empty body, the list is hidden and tvNoData is shown. Otherwise the adapter
     * gets the new list and is told to redraw. stop runs after either branch.
     */
    private fun processData(body: List<Mechanic>?) {
        if (body == null || body.isEmpty()) {
            findViewById<ListView>(android.R.id.list).visibility = View.GONE
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            mAdapter.setMechanics(body)
            mAdapter.notifyDataSetChanged()
        }
        this@UsersListingActivity.stop()
    }


    private fun showMenuSheet(type: MenuType, mechanic: Mechanic) {
        // name and address are asserted non-null. Concatenating with "" turns mobileNo into text
        // whatever its type, and in Kotlin a null mobileNo becomes the text "null".
        val title =
            StringUtils.join(
                mechanic.name!!,
                "" + mechanic.mobileNo,
                mechanic.address!!
            )
        val menuSheetView =
            MenuSheetView(
                this,
                type, title,
                MenuSheetView.OnMenuItemClickListener { item ->
                    if (findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.isSheetShowing)
                        findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.dismissSheet()
                    if (item.itemId == R.id.menu_points) {
                        openPointsFragment(mechanic.id)
                    }
                    if (item.itemId == R.id.menu_coupons) {
                        // Latitude is checked with isNullOrEmpty, but longitude uses !!. A
                        // mechanic with a non-empty latitude and a null longitude throws here.
                        // Without device location the GPS prompt below is shown instead.
                        val gpsTracker = GPSTracker(this@UsersListingActivity)
                        // With a device fix and stored coordinates, the value from checkDeviation
                        // decides the outcome. For example, 250 is above 200 and shows the
                        // error_deviation dialog, while 150 opens the coupon screen.
                        if (gpsTracker.canGetLocation() && !mechanic.latitude.isNullOrEmpty() && !mechanic.longitude!!.isNullOrEmpty()) {
                            val deviation = gpsTracker.checkDeviation(
                                mechanic
                            )
                            if (deviation > 200) {
                                ProgressUtil.showDialogMessageOK(
                                    this@UsersListingActivity,
                                    getString(R.string.add_unique_codes),
                                    getString(R.string.error_deviation),
                                    false
                                )
                                // Consumes the click without opening the coupon screen and without
                                // setting isGoingToCoupon.
                                return@OnMenuItemClickListener true
                            }
                            // Set before startActivity, so the onResume that runs on return sees
                            // it and refetches.
                            isGoingToCoupon = true
                            openCaptureSale(mechanic)
                        } else if (!mechanic.latitude.isNullOrEmpty() && !mechanic.longitude!!.isNullOrEmpty()) {
                            showDialogMessageOK(
                                getString(R.string.add_unique_codes),
                                getString(R.string.error_gps),
                                true,
                                false
                            )
                        } else {
                            // A mechanic without a stored latitude gets the same error_deviation
                            // message as a too-distant one.
                            ProgressUtil.showDialogMessageOK(
                                this@UsersListingActivity,
                                getString(R.string.add_unique_codes),
                                getString(R.string.error_deviation),
                                false
                            )
                        }
                    }
                    if (item.itemId == R.id.menu_gift_aspire) {
                        val screen =
                            Intent(
                                this@UsersListingActivity,
                                RedeemDetailsActivity::class.java
                            )
                        screen.putExtra("userId", mechanic.id)
                        startActivity(screen)
                    }
                    // The listener reports every item as handled.
                    true
                })
        // The menu has to be inflated into the sheet view before it is shown in the
        // BottomSheetLayout.
        menuSheetView.inflateMenu(R.menu.menu_users)
        findViewById<BottomSheetLayout>(R.id.bottomsheet)!!.showWithSheetView(menuSheetView)
    }

    // show alert
    private fun requestLocationService() {
        // Used by updateGeoLocation, checkInUser and checkOut when GPSTracker reports no fix. It
        // is not cancelable, so the user must choose Enable, which opens the system location
        // settings, or Cancel.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.location_is_disabled))
            .setPositiveButton(
                getString(R.string.enable)
            ) { dialog, which -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(
                getString(R.string.cancel)
            ) { dialog, which -> dialog.dismiss() }
            .setCancelable(false)
            .show()
    }

    /**
     * openLocationSettings makes OK open the system location settings, and needFinish makes OK
     * close this activity. Both can apply at once.
     */
    private fun showDialogMessageOK(
        title: String,
        message: String,
        openLocationSettings: Boolean,
        needFinish: Boolean
    ) {
        val diloge = AlertDialog.Builder(this)
        diloge.setTitle(title)
        diloge.setMessage(message)
        diloge.setNeutralButton(
            "Ok"
        ) { dialog, which ->
            if (openLocationSettings)
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            if (needFinish)
                finish()
        }
        diloge.create().show()
    }


    override fun onResume() {
        // The flag is cleared before fetching, so later resumes without a coupon visit do not
        // refetch.
        if (isGoingToCoupon) {
            isGoingToCoupon = false
            fetchMechanics()
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Closes a dialog that is still showing when the activity is destroyed, for example with a
        // request still in flight.
        stop()
        super.onDestroy()
    }

    /**
     * Shared by show and stop. It stays referenced after dismissal, and show replaces it with a
     * new dialog.
     */
    private var progressDialog: ProgressDialog? = null


    private lateinit var mAdapter: UserAdapter

    /**
     * Returning true displays the menu. The search view is wired every time the menu is created.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        searchUser(menu)
        return true
    }

    private fun searchUser(menu: Menu?) {
        // The non-null assertion assumes the framework passes a menu here.
        val searchItem = menu!!.findItem(R.id.action_search)
        val searchView: SearchView
        searchView = searchItem.actionView as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.isIconified = true
        // Gives the adapter back its tempUserList when search closes. Returning false lets the
        // SearchView's default close handling still run.
        searchView.setOnCloseListener {
            mAdapter.setMechanics(mAdapter.tempUserList)
            false
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(query: String): Boolean {
                // Filters the adapter on every keystroke. Returning false leaves the SearchView's
                // default handling in place, and submit does nothing extra.
                mAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

        })
    }

    /**
     * Without a fix, only the location prompt appears. Otherwise, the coordinates are written as
     * strings onto a fresh User. The request is only sent when getAddress returns an address, and
     * on a code of 200 a toast is shown and the activity restarts with the same filter.
     */
    override fun updateGeoLocation(mechanic: Mechanic) {
        val user = User()
        val gpsTracker = GPSTracker(this@UsersListingActivity)
        if (!gpsTracker.canGetLocation()) {
            requestLocationService()
        } else {
            val lat = gpsTracker.getLatitude()
            val lng = gpsTracker.getLongitude()

            user.latitude = lat.toString()
            user.longitude = lng.toString()

            val address =
                gpsTracker.getAddress(this@UsersListingActivity, lat, lng)
            if (address != null) {
                val completeAddress = address.joinAddress
                if (!completeAddress.isNullOrEmpty())
                    // Removes every literal "null" substring from the joined address, so "Main
                    // Road, null" becomes "Main Road, ". An empty joined address leaves geoAddress
                    // unset.
                    user.geoAddress = if (completeAddress.contains("null"))
                        completeAddress.replace("null", "") else completeAddress

                show(this@UsersListingActivity)
                RestAPI.service(
                    CacheUtils.getLoginUser()
                ).updateGeoLocation(mechanic.id!!, user).enqueue(object : Callback<Status1> {
                    override fun onFailure(call: Call<Status1>, t: Throwable) {
                        this@UsersListingActivity.stop()
                        AppUtils.showToast(
                            this@UsersListingActivity,
                            getString(R.string.error_problem_occured)
                        )
                    }

                    override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                        this@UsersListingActivity.stop()
                        val status = response.body()
                        if (status != null) {
                            // The check is on the code field inside the response body, not on the
                            // HTTP status. A null body, which includes HTTP errors, falls through
                            // to the generic error toast.
                            if (status.code == 200) {
                                AppUtils.showToast(this@UsersListingActivity, status.message!!)
                                overridePendingTransition(0, 0)
                                val intent = Intent(
                                    this@UsersListingActivity,
                                    UsersListingActivity::class.java
                                )
                                intent.putExtra("FILTER", filterReq)
                                startActivity(intent)
                                overridePendingTransition(0, 0)
                                finish()
                            } else
                                AppUtils.showToast(this@UsersListingActivity, status.message!!)
                        } else {
                            AppUtils.showToast(
                                this@UsersListingActivity, getString(
                                    R.string.error_problem_occured
                                )
                            )
                        }
                    }

                })
            }
        }
    }

    private fun openPointsFragment(id: String?) {
        val pointsIntent = Intent(this, BalanceCheckActivity::class.java)
        pointsIntent.putExtra("userId", id)
        startActivity(pointsIntent)
    }

    private fun openCaptureSale(mechanic: Mechanic) {
        val captureSale = Intent(this, ManageUPIActivity::class.java)
        captureSale.putExtra("MECHANIC", mechanic)
        startActivity(captureSale)
    }

    override fun openRedemptionScreen(mechanic: Mechanic) {
        val screen = Intent(this, RedeemDetailsActivity::class.java)
        screen.putExtra("userId", mechanic.id)
        startActivity(screen)
    }

    override fun checkInUser(mechanic: Mechanic) {
        val visit = Visit()
        // The mechanic id must be non-null and numeric. A value such as "12a" makes toLong throw
        // NumberFormatException before any location check runs.
        visit.visitTo = mechanic.id!!.toLong()

        val gpsTracker = GPSTracker(this@UsersListingActivity)
        if (!gpsTracker.canGetLocation()) {
            requestLocationService()
        } else {
            val lat = gpsTracker.getLatitude()
            val lng = gpsTracker.getLongitude()

            // The double coordinates are narrowed to Float for the Visit, which keeps roughly
            // seven significant digits.
            visit.latitude = lat.toFloat()
            visit.longitude = lng.toFloat()

            val address =
                gpsTracker.getAddress(this@UsersListingActivity, lat, lng)
            if (address != null) {
                val completeAddress = address.joinAddress
                if (!completeAddress.isNullOrEmpty())
                    // Same "null" stripping as in updateGeoLocation, written to the visit address
                    // instead.
                    visit.address = if (completeAddress.contains("null"))
                        completeAddress.replace("null", "") else completeAddress

                show(this@UsersListingActivity)

                RestAPI.service(CacheUtils.getLoginUser()).checkIn(visit)
                    .enqueue(object : Callback<Status1> {
                        override fun onFailure(call: Call<Status1>, t: Throwable) {
                            this@UsersListingActivity.stop()
                            AppUtils.showToast(
                                this@UsersListingActivity,
                                getString(R.string.error_problem_occured)
                            )
                        }

                        override fun onResponse(
                            call: Call<Status1>,
                            response: Response<Status1>
                        ) {
                            this@UsersListingActivity.stop()
                            val status = response.body()
                            if (status != null) {
                                // On success, the dialog shown here restarts the activity when OK
                                // is pressed.
                                if (status.code == 200) {
                                    showCheckInDialog(status.message)
                                } else
                                    AppUtils.showToast(this@UsersListingActivity, status.message!!)
                            } else {
                                AppUtils.showToast(
                                    this@UsersListingActivity, getString(
                                        R.string.error_problem_occured
                                    )
                                )
                            }
                        }

                    })
            }
        }
    }

    /**
     * Used after a successful check-in and after a successful check-out; both show the title
     * "CheckIn". Pressing OK restarts this activity with the current filter and no transition
     * animation, so the list reflects the new visit state.
     */
    private fun showCheckInDialog(message: String?) {
        val diloge = AlertDialog.Builder(this)
        diloge.setTitle("CheckIn")
        diloge.setMessage(message)
        diloge.setNeutralButton(
            "Ok"
        ) { dialog, which ->
            overridePendingTransition(0, 0)
            val intent = Intent(this, UsersListingActivity::class.java)
            intent.putExtra("FILTER", filterReq)
            startActivity(intent)
            finish()
            overridePendingTransition(0, 0)
        }
        diloge.create().show()
    }

    /**
     * Fills only the checkout coordinates and address of a new Visit. The path takes visitUid,
     * which must be non-null, while visitTo still needs a numeric mechanic id.
     */
    override fun checkOut(mechanic: Mechanic) {
        val visit = Visit()
        visit.visitTo = mechanic.id!!.toLong()

        val gpsTracker = GPSTracker(this@UsersListingActivity)
        if (!gpsTracker.canGetLocation()) {
            requestLocationService()
        } else {
            val lat = gpsTracker.getLatitude()
            val lng = gpsTracker.getLongitude()

            // Like check-in, the coordinates are narrowed to Float before being sent.
            visit.checkoutLatitude = lat.toFloat()
            visit.checkoutLongitude = lng.toFloat()

            val address =
                gpsTracker.getAddress(this@UsersListingActivity, lat, lng)
            if (address != null) {
                val completeAddress = address.joinAddress
                if (!completeAddress.isNullOrEmpty())
                    visit.checkoutAddress = if (completeAddress.contains("null"))
                        completeAddress.replace("null", "") else completeAddress

                show(this@UsersListingActivity)
                RestAPI.service(
                    CacheUtils.getLoginUser()
                ).checkOut(mechanic.visitUid!!, visit).enqueue(object : Callback<Status1> {
                    override fun onFailure(call: Call<Status1>, t: Throwable) {
                        this@UsersListingActivity.stop()
                        AppUtils.showToast(
                            this@UsersListingActivity,
                            getString(R.string.error_problem_occured)
                        )
                    }

                    override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                        this@UsersListingActivity.stop()
                        val status = response.body()
                        if (status != null) {
                            if (status.code == 200) {
                                // Success reuses the check-in dialog, so OK restarts the list the
                                // same way.
                                showCheckInDialog(status.message)
                            } else
                                AppUtils.showToast(this@UsersListingActivity, status.message!!)
                        } else {
                            AppUtils.showToast(
                                this@UsersListingActivity, getString(
                                    R.string.error_problem_occured
                                )
                            )
                        }
                    }
                })
            }
        }
    }


    /**
     * Returns early while a dialog is already showing, so back-to-back requests share one spinner.
     * A dismissed earlier dialog is replaced by a new, non-cancelable one.
     */
    fun show(context: Context) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                return
            }
        }
        progressDialog =
            ProgressDialog.show(
                context, null, context.getString(R.string.please_wait_loading),
                true
            )

    }

    /**
     * Only dismisses a dialog that is showing; calling it with none open, or twice, does nothing.
     * The reference is kept, and the next show creates a new dialog.
     */
    fun stop() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }
}
