/*
 * Lets the user pick a user type from a spinner, reads the device location and asks the server for
 * nearby users of that type, then shows them in a searchable dialog. The submit click builds a
 * FilterReq. fetchNearByUsers sends it asynchronously, and processData chooses between an
 * empty-result toast and showInDialog. Each row action opens a MIS report screen for that row's
 * mobile number. The progress indicator started before the request is stopped on every outcome:
 * failure, empty result, or once the dialog is shown.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.SearchView
import android.view.MenuItem
import android.view.Window
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.GPSTracker
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.view.adapter.NearByAdapter
import kotlinx.android.synthetic.main.activity_nearby.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NearbyActivity : BaseActivity() {
    override fun getChild(): Activity {
        return this
    }
    /**
     * Created only inside showInDialog, so it stays uninitialized until a result dialog has been
     * shown; searchUser checks isInitialized for that reason.
     */
    private lateinit var mAdapter: NearByAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = "Near by Users"
        // Wires the submit button; nothing is fetched until it is tapped.
        onclick()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun onclick() {
        btnSubmit.setOnClickListener {
            val selectedUserType = sp_select_user_type.selectedItem.toString()
            // The spinner's placeholder entry is the text "Select"; choosing it ends the click
            // before any location lookup or network call.
            if (selectedUserType == "Select") {
                AppUtils.showToast(this@NearbyActivity, "Please select the usertype")
                return@setOnClickListener
            }
            val filterReq = FilterReq()
            val gps: GPSTracker?
            var latitude = 0.0
            var longitude = 0.0
            gps = GPSTracker(this@NearbyActivity)
            // When location can't be read, the user gets the settings prompt and the click ends,
            // so a request is never sent with the 0.0 defaults.
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude()
                longitude = gps.getLongitude()
            } else {
                requestLocationService()
                return@setOnClickListener
            }
            filterReq.latitude = latitude.toString()
            filterReq.longitude = longitude.toString()
            // Any choice other than "Mechanics" is sent as "Retailer"; the same userType string is
            // passed on to the adapter through processData.
            if (selectedUserType == "Mechanics") {
                filterReq.userType = "Ret"
            } else {
                filterReq.userType = "Retailer"
            }
            fetchNearByUsers(filterReq)
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose Enable, which opens the system
     * location settings, or Cancel. Neither choice retries the search, so submit has to be tapped
     * again.
     */
    private fun requestLocationService() {
        val builder = AlertDialog.Builder(this)
                .setMessage(getString(R.string.location_is_disabled))
                .setPositiveButton(getString(R.string.enable))
                { _, _ ->
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(intent)
                }
                .setNegativeButton(getString(R.string.cancel))
                { dialog, _ ->
                    dialog?.dismiss()
                }
                .setCancelable(false)

        builder.show()
    }

    private fun fetchNearByUsers(filterReq: FilterReq) {
        // The indicator shown here is stopped in onFailure, in processData's empty branch, or at
        // the end of showInDialog.
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        RestAPI.service(loginUser).getNearByUsers(filterReq).enqueue(object : Callback<List<Mechanic>> {
            override fun onResponse(call: Call<List<Mechanic>>, response: Response<List<Mechanic>>) {
                // body() is null for a non-2xx response, and processData treats null like an empty
                // list.
                val body = response.body()
                processData(body, filterReq.userType)
            }

            override fun onFailure(call: Call<List<Mechanic>>, t: Throwable) {
                ToastUtil.showToastmsg(this@NearbyActivity, getString(R.string.error_problem_occured))
                ProgressUtil.stop()
            }
        })

    }

    /**
     * A non-empty list opens the dialog, which stops the progress indicator itself; null or empty
     * stops it here and shows a toast.
     */
    private fun processData(body: List<Mechanic>?, userType: String?) {
        if (body != null && !body.isEmpty()) {
            showInDialog(body, userType);
        } else {
            ProgressUtil.stop()
            ToastUtil.showToastmsg(this, "No Nearby Users Found");
        }
    }

    private fun showInDialog(body: List<Mechanic>, userType: String?) {
        val dialog = Dialog(this)
        // A transparent background inset by 55 pixels on each side leaves a margin around the
        // dialog content.
        dialog.window!!.setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 55));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.activity_nearby_list)
        val list = dialog.findViewById(R.id.lvNearbyUsers) as ListView
        val searchView = dialog.findViewById(R.id.searchView) as SearchView
        // A new adapter is built for each dialog. Its callback receives the tapped row's Mechanic
        // and the clicked view id, which navigateToMIS maps to a report screen.
        mAdapter = NearByAdapter(this@NearbyActivity, { mechanic, id ->
            navigateToMIS(mechanic, id)
        })
        list.adapter = mAdapter
        // userType is not null here because onclick sets it on every path that reaches
        // fetchNearByUsers.
        mAdapter!!.setUserType(userType!!)
        mAdapter.setMechanics(body)
        mAdapter!!.notifyDataSetChanged()
        // Must come after the adapter is created, since searchUser returns early while mAdapter is
        // uninitialized.
        searchUser(searchView)
        val closeView = dialog.findViewById(R.id.ivCheck) as TextView
        closeView.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Applied after show so the displayed window spans the full width while its height wraps
        // the content.
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        ProgressUtil.stop()
    }


    /**
     * Both report screens receive the row's mobile number under "mobileNumber", which is null if
     * mechanic is null. Other view ids are ignored. A negative request code means no result is
     * delivered back to this activity.
     */
    private fun navigateToMIS(mechanic : Mechanic?, id : Int){
        val mechanicMobileNumber : String? = mechanic?.mobileNo
        when(id){
            R.id.ivPRR -> {
                val intent = Intent(this,MISPointsRateReportActivity::class.java)
                intent.putExtra("mobileNumber", mechanicMobileNumber)
                startActivityForResult(intent,-1)
            }
            R.id.ivUPR -> {
                val intent = Intent(this,MISUniquePartsReportActivity::class.java)
                intent.putExtra("mobileNumber", mechanicMobileNumber)
                startActivityForResult(intent,-1)
            }
        }
    }

    private fun searchUser(searchView: SearchView) {

        if (!::mAdapter.isInitialized) {
            return
        }

        searchView.setIconifiedByDefault(true)
        searchView.isIconified = true;

        with(searchView) {
            // Closing the search view restores the adapter's tempUserList, which undoes any
            // filter; returning false lets SearchView run its own close handling.
            setOnCloseListener {
                val tempUserList = mAdapter.tempUserList
                mAdapter.setMechanics(tempUserList)
                false
            }

            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String): Boolean {
                    // Filtering runs on every text change through the adapter's Filter; submitting
                    // the query adds nothing.
                    mAdapter.filter.filter(query)
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

            })
        }
    }
}
