/*
 * Shows MechanicPointsSummaryFragment for the stored user in the shared manage layout, with an up
 * arrow that finishes the activity.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.constants.Constants
import com.valbelix.remap.fragment.MechanicPointsSummaryFragment
import io.paperdb.Paper
import com.valbelix.remap.R

class MechanicBalanceCheckActivity : BaseActivity() {

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The user comes from Paper under Constants.KEY_USER, so Paper.init must have run first,
        // as RemapApplication does; read returns null when no user is stored, and that null is
        // passed on unchanged.
        MechanicPointsSummaryFragment.start(supportFragmentManager, R.id.container, Paper.book().read<User>(Constants.KEY_USER))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return true
    }
}
