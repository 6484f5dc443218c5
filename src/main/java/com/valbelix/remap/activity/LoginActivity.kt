/*
 * Hosts LoginFragment in the shared manage layout with the toolbar as action bar; unlike the
 * screens that show an up arrow it enables none and handles no menu items, so back uses the normal
 * activity behaviour.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.Toolbar

import com.valbelix.remap.R
import com.valbelix.remap.fragment.LoginFragment

class LoginActivity : BaseActivity() {

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_layout)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        LoginFragment.start(supportFragmentManager, R.id.container)
    }
}
