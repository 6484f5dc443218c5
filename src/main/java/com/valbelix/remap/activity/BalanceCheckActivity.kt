/*
 * Hosts a points summary screen: it sets up the toolbar as the action bar with an up arrow, reads
 * "userId" from the launch extras and passes it to PointsSummaryFragment, which is placed in the
 * container view.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem

import butterknife.ButterKnife

import com.valbelix.remap.R
import com.valbelix.remap.fragment.PointsSummaryFragment

class BalanceCheckActivity : BaseActivity() {

    override fun getChild(): Activity {
        return this;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_layout)
        ButterKnife.bind(this)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // With no extras at all userId is null; with extras that lack the key it is "0".
        var userId: String? = intent?.extras?.getString("userId", "0")
        PointsSummaryFragment.start(supportFragmentManager, R.id.container, userId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.getItemId()) {
            android.R.id.home -> finish()
        }

        return true
    }
}
