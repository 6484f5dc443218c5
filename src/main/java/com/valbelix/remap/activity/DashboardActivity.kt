/*
 * Hosts a navigation drawer around a DashboardFragment for the signed-in user. The user is read
 * from Paper storage and drives three things: the drawer header, which drawer and toolbar items
 * are visible (keyed on userType), and the default FilterReq passed to the fragment. Filtering and
 * refreshing both finish this activity and start a fresh copy: the filter path passes the chosen
 * FilterReq as the "FILTER" extra, and the refresh path passes no extra. onCreate must read
 * loginUser before any other member uses it.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import butterknife.ButterKnife

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.APIService
import com.valbelix.remap.R
import com.valbelix.remap.activity.addMechanic.AddMechanicActivity
import com.valbelix.remap.activity.mechanicRegistration.MechanicRegistrationActivity
import com.valbelix.remap.fragment.DashboardFragment
import com.valbelix.remap.util.PrefUtil

import de.hdodenhof.circleimageview.CircleImageView

import io.paperdb.Paper

class DashboardActivity : BaseActivity() {
    /**
     * Assigned in onCreate from the "user" Paper key; every other method reads it, so none may run
     * before that assignment.
     */
    lateinit var loginUser: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        ButterKnife.bind(this)
        // Must come before the header, menu and filter code below, since they all read loginUser.
        loginUser = Paper.book().read("user")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        //navigation item selected
        onSelectNavigationItem()
        // hideMenuItems runs later on both paths through onCreate and sets this same item's
        // visibility again for "DIS", so that later call decides the final state.
        if (loginUser.userType == "DIS") {
            val navigationView = findViewById<NavigationView>(R.id.navigation_view)
            navigationView.menu.findItem(R.id.menu_add_retailer).isVisible = true
        }
        //header data
        runOnUiThread {
            // onCreate already runs on the main thread, so runOnUiThread executes this block
            // immediately rather than posting it.
            val headerLayout =
                findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
            val tvName = headerLayout.findViewById<TextView>(R.id.tvProfileName)
            val tvMobileNumber = headerLayout.findViewById<TextView>(R.id.tvMobileNumber)
            val tvAddress = headerLayout.findViewById<TextView>(R.id.tvAddress)
            val ivProfile = headerLayout.findViewById<CircleImageView>(R.id.ivProfile)
            tvName.text = loginUser.name
            tvAddress.text = loginUser.address
            tvMobileNumber.text = loginUser.mobileNo1
            // The image URL is APIService.IMAGE_PROFILE followed by the user's photo value. The
            // people drawable shows until the bitmap loads, and then the custom target below
            // replaces it.
            Glide.with(this).load(APIService.IMAGE_PROFILE + loginUser.photo).asBitmap()
                .centerCrop()
                .placeholder(R.drawable.people).into(
                object : BitmapImageViewTarget(ivProfile) {
                    override fun setResource(resource: Bitmap) {
                        // Wraps the loaded bitmap in a circular drawable so the header shows a
                        // round crop instead of the plain centre-cropped square.
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(resources!!, resource)
                        circularBitmapDrawable.isCircular = true
                        ivProfile.setImageDrawable(circularBitmapDrawable);
                    }
                })

        }

        val bundle = intent.extras
        if (bundle != null) {
            // The safe cast yields null when the extra is absent, so a launch without "FILTER"
            // falls through to the default filter below.
            val filterReq = bundle.getSerializable("FILTER") as FilterReq?
            if (filterReq != null) {
                DashboardFragment.start(R.id.container, supportFragmentManager, filterReq)
                hideMenuItems()
                // Returning here skips the default filter, so the fragment is started exactly once
                // per onCreate.
                return
            }
        }

        // This default filter is built only when no FILTER extra arrived.
        val filterReq = FilterReq()
        // The default filter carries only the user's id and type; every other FilterReq field
        // keeps whatever FilterReq() sets.
        filterReq.loginUserId = (loginUser.id);
        filterReq.loginUserType = (loginUser.userType)
        DashboardFragment.start(R.id.container, supportFragmentManager, filterReq)
        hideMenuItems()
    }

    /**
     * The drawer listener is an anonymous object, where this means the listener, so it calls
     * getChild to get the activity as the Intent context.
     */
    override fun getChild(): Activity {
        return this
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filter, menu)

        val item = menu!!.findItem(R.id.action_filter)
        // For "DIS" users the filter action is hidden, so they have no toolbar route to
        // FilterActivity.
        if (loginUser.userType == "DIS") {
            item.isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {
                // Request code 1 is the only code that onActivityResult handles.
                startActivityForResult(Intent(this, FilterActivity::class.java), 1)
            }

            R.id.action_refresh -> {
                // restart the dashboard without transition animation
                overridePendingTransition(0, 0)
                // A negative request code means no result comes back, so this acts like
                // startActivity. The new copy has no "FILTER" extra and therefore rebuilds the
                // default filter.
                startActivityForResult(Intent(this, DashboardActivity::class.java), -1)
                overridePendingTransition(0, 0)
                finish()
            }

            android.R.id.home -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START);
                val navigationView = findViewById<NavigationView>(R.id.navigation_view)
                // Clearing the tint list makes the drawer icons draw in their own colours.
                navigationView.itemIconTintList = null
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // This branch checks only that data is present and ignores resultCode. It relies on
            // FilterActivity returning a "FILTER" extra, because the cast below is non-null.
            1 -> {
                if (data != null) {
                    val bundle = data.extras
                    val filterReq = bundle?.getSerializable("FILTER") as FilterReq
                    // restart the dashboard with the chosen filter
                    overridePendingTransition(0, 0)
                    val dashboardIntent = Intent(this, DashboardActivity::class.java)
                    dashboardIntent.putExtra("FILTER", filterReq)
                    // Calling overridePendingTransition(0, 0) around the start and finish
                    // suppresses the animations, so the restart looks like an in-place reload.
                    overridePendingTransition(0, 0)
                    startActivity(dashboardIntent)
                    finish()
                }
            }
        }
    }

    private fun onSelectNavigationItem() {
        findViewById<NavigationView>(R.id.navigation_view).setNavigationItemSelectedListener(
            object : NavigationView.OnNavigationItemSelectedListener {
                // Each branch opens its screen, and then the drawer closes regardless of which
                // item was tapped. Returning false leaves the tapped item unmarked as selected.
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    when (item.itemId) {
                        R.id.menu_add_retailer -> {
                            startActivityForResult(Intent(getChild(), AddMechanicActivity::class.java), -1)
                        }
                        R.id.menu_mechanic_registration -> {
                            startActivityForResult(
                                Intent(getChild(), MechanicRegistrationActivity::class.java),
                                -1
                            )
                        }
                        R.id.view_nearby ->  {
                            startActivityForResult(Intent(getChild(), NearbyActivity::class.java),-1)
                        }
                        R.id.menu_change_password -> {
                            startActivityForResult(
                                Intent(getChild(), ChangePasswordActivity::class.java),
                                -1
                            )
                        }
                        R.id.menu_sign_out -> {
                            // Sign-out clears both the logged-in flag and the stored user. finish
                            // then removes this activity, so Back from LoginActivity cannot return
                            // to a dashboard whose user is gone.
                            PrefUtil(this@DashboardActivity).setIsLoggedIn(false)
                            Paper.book().delete("user")
                            startActivityForResult(Intent(getChild(), LoginActivity::class.java), -1)
                            finish()
                        }
                        R.id.menu_redemption_status -> {
                            val redeemedIntent = Intent(getChild(), RedeemDetailsActivity::class.java)
                            // The id is passed as a String, so RedeemDetailsActivity must read the
                            // "userId" extra as a string.
                            redeemedIntent.putExtra("userId", loginUser.id.toString())
                            startActivity(redeemedIntent)
                        }
                        R.id.menu_mis_points_rate_report -> {
                            startActivityForResult(Intent(getChild(), MISPointsRateReportActivity::class.java), -1)
                        }
                        R.id.view_retailer -> {
                            startActivityForResult(Intent(getChild(), RetailerListActivity::class.java), -1)
                        }
                        R.id.menu_mis_unique_parts_report -> {
                            startActivityForResult(Intent(getChild(), MISUniquePartsReportActivity::class.java), -1)
                        }
                    }
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
                    return false
                }
            })
    }

    /**
     * Role rules for the drawer: "HO", "RO", "AO", "APM" and "DIS" get mechanic registration shown
     * and view_retailer hidden. Any other type keeps the visibility these items already had,
     * including any change made earlier in onCreate.
     */
    private fun hideMenuItems() {
        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        val menu = navigationView.menu

        val menuMechanicRegistrationItem = menu.findItem(R.id.menu_mechanic_registration)
        if (loginUser.userType == "HO" || loginUser.userType == "RO" || loginUser.userType == "AO"
            || loginUser.userType == "APM"
            || loginUser.userType == "DIS"
        )
            menuMechanicRegistrationItem.isVisible = true

        val menuAddMechanicItem = menu.findItem(R.id.menu_add_retailer)
        // This runs after the "DIS" check in onCreate that set this item visible, so for "DIS" the
        // item ends up hidden.
        if (loginUser.userType == "DIS")
            menuAddMechanicItem.isVisible = false

        val viewRetailerItem = menu.findItem(R.id.view_retailer)
        if (loginUser.userType == "HO" || loginUser.userType == "RO" || loginUser.userType == "AO"
            || loginUser.userType == "APM"
            || loginUser.userType == "DIS"
        )
            viewRetailerItem.isVisible = false
    }

}
