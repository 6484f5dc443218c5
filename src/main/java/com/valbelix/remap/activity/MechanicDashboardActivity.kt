/*
 * Hosts the mechanic's dashboard and the menu screens in one container. The home fragment gets the
 * user read from Paper under Constants.KEY_USER; menu items either put a fragment into
 * R.id.container, start another activity or show the points dialog. Back brings the home back
 * whenever no fragment with the dashboard tag is found, and logout clears the login flag and the
 * stored user before opening LoginActivity.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem

import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.R
import com.valbelix.remap.constants.Constants
import com.valbelix.remap.dialog.PointsSummaryDialog
import com.valbelix.remap.fragment.GalleryFragment
import com.valbelix.remap.fragment.MechanicDashboardFragment
import com.valbelix.remap.fragment.PayoutReportFragment
import com.valbelix.remap.fragment.SupportFragment
import com.valbelix.remap.fragment.TransactionHistoryFragment
import com.valbelix.remap.fragment.UpdateShopAddressActivity
import com.valbelix.remap.util.PrefUtil

import io.paperdb.Paper

/**
 * The mechanic's home; its options menu opens the mechanic's other screens.
 */
class MechanicDashboardActivity : BaseActivity() {

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar is made the action bar first, so the menu inflated in onCreateOptionsMenu
        // has a bar to appear in.
        showHome()
    }

    private fun showHome() {
        // Paper.book().read returns null when no user is stored, for example after logout, and
        // that null goes to the fragment unchanged.
        MechanicDashboardFragment.start(supportFragmentManager, R.id.container, Paper.book().read<User>(Constants.KEY_USER))
    }

    /**
     * The check uses MechanicDashboardFragment.TAG, so the home must be added under that tag;
     * while it is found, back follows the normal activity behaviour and leaves the screen.
     */
    override fun onBackPressed() {
        // Back from a screen of the menu returns to the home.
        if (supportFragmentManager.findFragmentByTag(MechanicDashboardFragment.TAG) == null) showHome() else super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_mechanic, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // These four items put a fragment into the same container as the home, so when the
            // home tag is no longer found, back restores the home instead of closing the activity.
            R.id.menu_transaction_history -> TransactionHistoryFragment.start(supportFragmentManager, R.id.container)
            R.id.menu_payout_report -> PayoutReportFragment.start(supportFragmentManager, R.id.container)
            R.id.menu_support -> SupportFragment.start(supportFragmentManager, R.id.container)
            // The download-centre item opens GalleryFragment here, while the gallery item below
            // opens GalleryActivity.
            R.id.menu_download_centre -> GalleryFragment.start(supportFragmentManager, R.id.container)
            R.id.menu_gallery -> startActivity(Intent(this, GalleryActivity::class.java))
            R.id.menu_dream_gift -> startActivity(Intent(this, DreamGiftActivity::class.java))
            R.id.menu_shop_address -> startActivity(Intent(this, UpdateShopAddressActivity::class.java))
            // The points summary is a dialog over the current screen, shown without a tag.
            R.id.menu_points_summary -> PointsSummaryDialog().show(supportFragmentManager, null)
            R.id.menu_change_password -> startActivity(Intent(this, ChangePasswordActivity::class.java))
            R.id.menu_mis_points_rate_report -> startActivity(Intent(this, MISPointsRateReportActivity::class.java))
            R.id.menu_mis_unique_parts_report -> startActivity(Intent(this, MISUniquePartsReportActivity::class.java))
            R.id.action_logout -> {
                // The login flag is cleared and the stored user deleted before LoginActivity
                // starts, so later reads of KEY_USER get null; finish then takes this screen off
                // the back stack so back cannot return to it.
                PrefUtil(this).setIsLoggedIn(false)
                Paper.book().delete(Constants.KEY_USER)
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
        // Every item, listed or not, is reported as handled.
        return true
    }
}
