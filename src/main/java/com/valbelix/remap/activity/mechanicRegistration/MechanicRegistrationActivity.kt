/*
 * Hosts the mechanic registration steps in one container, starting with personal details on a
 * fresh launch. backClick holds the current step as a BackStackHandler. onBackPressed finds the
 * fragment on screen, calls its matching callback, lets the framework pop, then re-points
 * backClick at whatever fragment is shown next.
 */
package com.valbelix.remap.activity.mechanicRegistration

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.valbelix.remap.R
import com.valbelix.remap.extensions.replaceFragment
import com.valbelix.remap.util.CacheUtils

class MechanicRegistrationActivity : AppCompatActivity() {

    /**
     * While this is null, every callback call in onBackPressed is skipped.
     */
    var backClick : BackStackHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mechanic_registration)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // A recreated activity gets its steps back from the fragment manager and keeps the draft.
        if (savedInstanceState == null) {
            // Wipes cached user details so a fresh launch starts a new draft.
            CacheUtils.clearUserDetails()
            replaceFragment(PersonalDetailsFragment(),R.id.container,"PERSONAL_DETAILS_FRAGMENT")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the Up arrow, runs the same back handling.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Looked up before the pop, so leaving the garage step calls inGarageFragment, not the
        // previous step's callback.
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        if(fragment is ResidenceInformationFragment){
            backClick?.inResidenceFragment()
        }else if(fragment is GarageInformationFragment){
            backClick?.inGarageFragment()
        }else if(fragment is StoreDetailsFragment){
            backClick?.inStoreFragment()
        }else if(fragment is PhotoUploadFragment){
            backClick?.inPhotosFragment()
        }
        // After the pop, the as? cast leaves backClick null if the container is empty or its
        // fragment doesn't implement BackStackHandler.
        super.onBackPressed()
        // The step shown again was attached before, and onAttach does not run again to register it.
        backClick = supportFragmentManager.findFragmentById(R.id.container) as? BackStackHandler
    }



}
