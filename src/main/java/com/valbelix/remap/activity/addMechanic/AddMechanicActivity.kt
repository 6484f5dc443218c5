/*
 * Hosts a multi-step mechanic registration form in R.id.content, starting with UserSignUpFragment
 * after clearing cached user details. On back, it first tells the leaving step through backClick,
 * then lets the fragment manager pop the step. It then registers the newly shown fragment as
 * backClick and sets the toolbar title to match it.
 */
package com.valbelix.remap.activity.addMechanic

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.valbelix.remap.R
import com.valbelix.remap.extensions.replaceFragment
import com.valbelix.remap.util.CacheUtils

class AddMechanicActivity : AppCompatActivity() {

    /**
     * Receives the back callback for the current step; null when the shown fragment is not an
     * OnBackEvent, and then no callback is sent.
     */
    var backClick: OnBackEvent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_reg)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        CacheUtils.clearUserDetails()
        replaceFragment(this, UserSignUpFragment(), R.id.content, UserSignUpFragment::class.java.simpleName)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        supportFragmentManager.findFragmentById(R.id.content)
        // Notifies before the pop, so the step that is leaving gets the callback.
        // UserSignUpFragment has no branch here and is never notified.
        if (supportFragmentManager.findFragmentById(R.id.content) is FirmAddressFragment) {
            backClick?.onBackClickedAddressFragment()
        } else if (supportFragmentManager.findFragmentById(R.id.content) is ResAddFragment) {
            backClick?.onBackClickedInResAddFragment()

        } else if (supportFragmentManager.findFragmentById(R.id.content) is OutletInfoFragment) {
            backClick?.onBackClickedOutletFragment()

        } else if (supportFragmentManager.findFragmentById(R.id.content) is OtherInfoFragment) {
            backClick?.onBackClickedOtherFragment()
        }
        // Pops the top step, or finishes the activity when no step is left on the back stack.
        super.onBackPressed()
        // A step shown again from the back stack is not attached anew, so it is registered here.
        backClick = supportFragmentManager.findFragmentById(R.id.content) as? OnBackEvent
        // getting current shown fragment and set title
        if (supportFragmentManager.findFragmentById(R.id.content) is FirmAddressFragment)
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.firm_address)
        else if (supportFragmentManager.findFragmentById(R.id.content) is ResAddFragment)
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.residence_address)
        else if (supportFragmentManager.findFragmentById(R.id.content) is UserSignUpFragment)
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.personal_details)
        else if (supportFragmentManager.findFragmentById(R.id.content) is OutletInfoFragment)
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.others)
        else if (supportFragmentManager.findFragmentById(R.id.content) is OtherInfoFragment)
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.others)
    }

}
