/*
 * Shows the retailers the server returns for the logged-in user, lets the list be searched, and
 * sends a retailer's geolocation update, check-in or check-out stamped with the device's GPS
 * position and resolved address. The activity is the HomeView handed to RetailerAdapter, so row
 * actions arrive in updateGeoLocation, checkInUser and checkOut. All network calls share one
 * progress dialog through show and stop, and every callback path ends in stop. A successful
 * geolocation update, or OK on the check-in/check-out result dialog, restarts this activity
 * without animation so the list is fetched again.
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
import android.widget.ListView
import android.widget.TextView

import butterknife.ButterKnife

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
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.view.adapter.RetailerAdapter

import io.paperdb.Paper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetailerListActivity : BaseActivity(), HomeView {

    /**
     * Created in onCreate before any menu or network callback can use it, so searchUser and
     * processData may access it directly.
     */
    private lateinit var mAdapter: RetailerAdapter
    lateinit var loginUser: User
    /**
     * Null until the first show call; stop keeps the dismissed instance, and show replaces it on
     * the next request.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Request body for getRetailer; onCreate fills the login id and type before fetchRetailers
     * sends it.
     */
    private var filterReq = FilterReq()

    /**
     * The explicit super<HomeView> qualifier runs HomeView's default implementation for this
     * override.
     */
    override fun openRedemptionScreen(mechanic: Mechanic) {
        super<HomeView>.openRedemptionScreen(mechanic)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dashboard_layout)
        ButterKnife.bind(this)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        //  show back button on toolbar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.retailer)

        // filterReq is filled from this user, and this must happen before fetchRetailers on the
        // last line of onCreate.
        loginUser = Paper.book().read("user")
        filterReq.loginUserId = loginUser.id
        filterReq.loginUserType = loginUser.userType

        // This activity is passed as both constructor arguments, which is how adapter rows reach
        // the HomeView overrides below.
        mAdapter = RetailerAdapter(this, this)
        (findViewById<View>(android.R.id.list) as ListView).adapter = mAdapter
        fetchRetailers()
    }

    override fun getChild(): Activity {
        return this
    }

    /**
     * The toolbar's up arrow behaves like the back button, and the item is still passed to super,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the progress dialog, then enqueues the request; failure shows a toast and stops the
     * dialog, while a response goes to processData, which stops it.
     */
    private fun fetchRetailers() {
        show(this@RetailerListActivity)
        val call = RestAPI.service(CacheUtils.getLoginUser()).getRetailer(filterReq)
        call.enqueue(object : Callback<List<Mechanic>> {
            override fun onFailure(call: Call<List<Mechanic>>, t: Throwable) {
                ToastUtil.showToastmsg(
                    this@RetailerListActivity,
                    getString(R.string.error_problem_occured)
                )
                stop()
            }

            override fun onResponse(call: Call<List<Mechanic>>, response: Response<List<Mechanic>>) {
                // Retrofit gives a null body for non-2xx HTTP responses, so a server error ends up
                // on the no-data view rather than a toast.
                processData(response.body())
            }
        })
    }

    private fun processData(body: List<Mechanic>?) {
        // Null and empty results are treated alike: the list is hidden and tvNoData shown, and
        // nothing here switches them back.
        if (body == null || body.isEmpty()) {
            val list = findViewById<View>(android.R.id.list) as ListView
            list.visibility = View.GONE
            val tvNoData = findViewById<TextView>(R.id.tvNoData)
            tvNoData.visibility = View.VISIBLE
        } else {
            mAdapter.setRetailers(body)
            mAdapter.notifyDataSetChanged()
        }
        // Runs on both branches so the dialog from fetchRetailers is always closed.
        stop()
    }


    /**
     * Non-cancelable prompt: Enable opens the system location settings, Cancel only dismisses, and
     * the action that needed a location is not retried afterwards.
     */
    private fun requestLocationService() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.location_is_disabled))
                .setPositiveButton(getString(R.string.enable)) { _, _ ->
                    startActivity(
                            Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            )
                    )
                }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false).show()
    }


    private fun showDialogMessageOK(title: String, message: String, openLocationSettings: Boolean, canFinish: Boolean) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // When `openLocationSettings` is set, OK opens the location settings. `canFinish` separately decides
        // whether this screen closes.
        builder.setNeutralButton("Ok") { _, _ ->
            if (openLocationSettings) {
                startActivity(
                        Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        )
                )
            }
            if (canFinish)
                finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Returning true makes the inflated search menu visible.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        searchUser(menu)
        return true
    }


    private fun searchUser(menu: Menu?) {
        // The menu is required to be non-null here; onCreateOptionsMenu passes its own menu
        // straight through.
        val item = menu!!.findItem(R.id.action_search)
        val searchView = item.actionView as SearchView
        searchView.setIconifiedByDefault(true)
        searchView.isIconified = true
        // Closing the search puts the adapter's tempUserList back; returning false keeps
        // SearchView's default close behaviour.
        searchView.setOnCloseListener {
            mAdapter.setRetailers(
                    mAdapter.tempUserList
            )
            false
        }
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each text change runs the adapter's Filter, which filters off the main thread
                // and publishes results later.
                mAdapter.filter.filter(newText)
                return false
            }
        })
    }

    /**
     * Sends only latitude, longitude and geoAddress in a fresh User; if GPS is available but
     * getAddress returns null, the method ends without a request or any message.
     */
    override fun updateGeoLocation(mechanic: Mechanic) {

        val user = User()
        val gps = GPSTracker(this@RetailerListActivity)
        // check if GPS enabled
        if (gps.canGetLocation()) {
            val latitude = gps.getLatitude()
            val longitude = gps.getLongitude()
            user.latitude = latitude.toString()
            user.longitude = longitude.toString()
            val address = gps.getAddress(this@RetailerListActivity, latitude, longitude)

            if (address != null) {
                val joinAddress = address.joinAddress
                // drop literal "null" parts from the joined address
                if (joinAddress != null && joinAddress.isNotEmpty()) {
                    // Example: "12 Main Rd, null, Pune" becomes "12 Main Rd, , Pune"; an empty
                    // joinAddress leaves geoAddress unset.
                    user.geoAddress = if (joinAddress.contains("null")) joinAddress.replace("null", "") else joinAddress
                }

                show(this@RetailerListActivity)

                // The mechanic id must be non-null; it identifies which retailer's location is
                // updated.
                val call = RestAPI.service(CacheUtils.getLoginUser()).updateGeoLocation(mechanic.id!!, user)
                call.enqueue(object : Callback<Status1> {
                    override fun onFailure(call: Call<Status1>, t: Throwable) {
                        stop()
                        AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                    }

                    override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                        stop()

                        if (response.body() != null) {
                            // Success is the code field inside the body, not the HTTP status, and
                            // message must be non-null on both branches.
                            if (response.body()!!.code == 200) {
                                AppUtils.showToast(this@RetailerListActivity, response.body()!!.message!!)

                                // reopen this screen so the list is reloaded
                                overridePendingTransition(0, 0)
                                startActivity(Intent(this@RetailerListActivity, RetailerListActivity::class.java))
                                finish()
                                overridePendingTransition(0, 0)

                            } else {
                                AppUtils.showToast(this@RetailerListActivity, response.body()!!.message!!)
                            }
                        } else {
                            AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                        }
                    }
                })

            }
        } else {
            requestLocationService()
        }

    }

    /**
     * Builds a Visit for the retailer and sends it only when GPS is available and an address is
     * resolved; otherwise it prompts for location settings or does nothing.
     */
    override fun checkInUser(mechanic: Mechanic) {

        //create object to pass to server
        val visit = Visit()
        // parseLong throws if the id is not a decimal number, and id!! throws if it is null.
        visit.visitTo = java.lang.Long.parseLong(mechanic.id!!)

        val gps = GPSTracker(this@RetailerListActivity)
        // check if GPS enabled
        if (gps.canGetLocation()) {
            val latitude = gps.getLatitude()
            val longitude = gps.getLongitude()
            // Doubles are narrowed to Float, keeping about seven significant digits, so 18.5204303
            // is stored as roughly 18.52043.
            visit.latitude = latitude.toFloat()
            visit.longitude = longitude.toFloat()
            val address = gps.getAddress(this@RetailerListActivity, latitude, longitude)

            if (address != null) {
                val joinAddress = address.joinAddress
                // drop literal "null" parts from the joined address
                if (joinAddress != null && joinAddress.isNotEmpty()) {
                    visit.address = if (joinAddress.contains("null")) joinAddress.replace("null", "") else joinAddress
                }

                show(this@RetailerListActivity)
                val call = RestAPI.service(CacheUtils.getLoginUser()).checkIn(visit)
                call.enqueue(object : Callback<Status1> {
                    override fun onFailure(call: Call<Status1>, t: Throwable) {
                        stop()
                        AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                    }

                    override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                        stop()

                        if (response.body() != null) {
                            if (response.body()!!.code == 200) {
                                // The restart is deferred to the dialog's OK button, so the
                                // message stays readable.
                                showCheckInDialog(response.body()!!.message)
                            } else {
                                AppUtils.showToast(this@RetailerListActivity, response.body()!!.message!!)
                            }
                        } else {
                            AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                        }
                    }
                })
            }
        } else {
            requestLocationService()
        }

    }

    /**
     * Shared by check-in and check-out results; the title is fixed, and OK restarts this activity
     * without animation so the list is reloaded.
     */
    private fun showCheckInDialog(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("CheckIn")
        builder.setMessage(message)
        builder.setNeutralButton("Ok") { _, _ ->
            overridePendingTransition(0, 0)
            startActivity(
                    Intent(this@RetailerListActivity, RetailerListActivity::class.java)
            )
            overridePendingTransition(0, 0)
            finish()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Same flow as checkInUser but fills the checkout fields and posts to the visit named by
     * mechanic.visitUid, which must be non-null.
     */
    override fun checkOut(mechanic: Mechanic) {

        val visit = Visit()
        visit.visitTo = java.lang.Long.parseLong(mechanic.id!!)

        val gps = GPSTracker(this@RetailerListActivity)
        // check if GPS enabled
        if (gps.canGetLocation()) {
            val latitude = gps.getLatitude()
            val longitude = gps.getLongitude()
            visit.checkoutLatitude = latitude.toFloat()
            visit.checkoutLongitude = longitude.toFloat()
            val address = gps.getAddress(this@RetailerListActivity, latitude, longitude)

            if (address != null) {
                val joinAddress = address.joinAddress
                // drop literal "null" parts from the joined address
                if (joinAddress != null && joinAddress.isNotEmpty()) {
                    visit.checkoutAddress = if (joinAddress.contains("null")) joinAddress.replace("null", "") else joinAddress
                }

                show(this@RetailerListActivity)

                // visitUid selects the open visit being closed, while visitTo repeats the retailer
                // id in the body.
                val call = RestAPI.service(CacheUtils.getLoginUser()).checkOut(mechanic.visitUid!!, visit)
                call.enqueue(object : Callback<Status1> {
                    override fun onFailure(call: Call<Status1>, t: Throwable) {
                        stop()
                        AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                    }

                    override fun onResponse(call: Call<Status1>, response: Response<Status1>) {
                        stop()

                        if (response.body() != null) {
                            if (response.body()!!.code == 200) {
                                // Reuses the check-in dialog, so a successful check-out shows the
                                // same title and also reloads the screen.
                                showCheckInDialog(response.body()!!.message)
                            } else {
                                AppUtils.showToast(this@RetailerListActivity, response.body()!!.message!!)
                            }
                        } else {
                            AppUtils.showToast(this@RetailerListActivity, getString(R.string.error_problem_occured))
                        }
                    }
                })
            }
        } else {
            requestLocationService()
        }

    }

    /**
     * The isShowing guard stops a second overlapping dialog when a request starts while another is
     * still running; the dialog is indeterminate and has no title.
     */
    fun show(context: Context) {
        if (progressDialog != null && progressDialog!!.isShowing) return
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait_loading), true)
    }

    /**
     * Safe to call repeatedly or before any show, since a null or already dismissed dialog is
     * skipped.
     */
    fun stop() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * Dismissing before super.onDestroy prevents the still-showing dialog from leaking the
     * activity's window when the screen closes mid-request, as in the restart after a success.
     */
    override fun onDestroy() {
        stop()
        super.onDestroy()
    }
}
