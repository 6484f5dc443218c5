/*
 * Shows ManageUPIFragment for the Mechanic passed in the launching intent, inside the shared
 * manage layout with an up arrow that finishes the activity.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.remap.fragment.ManageUPIFragment
import com.valbelix.remap.R

class ManageUPIActivity : BaseActivity() {

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The "MECHANIC" extra must be present and hold a Mechanic: getSerializableExtra returns
        // null when it is missing, and casting that null to the non-null Mechanic type throws.
        ManageUPIFragment.start(supportFragmentManager, R.id.container, intent.getSerializableExtra("MECHANIC") as Mechanic)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return true
    }
}
