/*
 * Shows the splash layout and, three seconds later, picks the next screen from the login flag and
 * the stored user's type and ots value, then finishes itself. The delayed step is posted on a
 * Handler, and onDestroy clears that Handler so the step cannot run after the activity is gone.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.remap.R
import com.valbelix.remap.util.PrefUtil
import io.paperdb.Paper

class SplashActivity : BaseActivity() {
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper.
     */
    private val handler = Handler()

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        handler.postDelayed({
            openDashboard()
        }, 3000)

    }

    override fun onDestroy() {
        // A splash left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun openDashboard() {
        // A null ots sends staff to the dashboard and a mechanic to the mechanic home, as any
        // ots other than 0 does; the splash still finishes.
        if (PrefUtil(this).isLoggedIn) {
            // Expects a User saved under "user" whenever the login flag is set.
            val user: User = Paper.book().read("user")
            user.ots?.let {
                // Example: ots 0 with userType "ret" opens OneTimeServiceActivity, because the
                // type check ignores case; ots 0 with any other type opens the dashboard.
                if (it == 0) {
                    if(user.userType.equals("RET",true)) {
                        // A negative request code makes this act like startActivity, so no result
                        // ever comes back to the splash.
                        startActivityForResult(Intent(this, OneTimeServiceActivity::class.java), -1)
                        finish()
                        // This branch calls finish itself and returns early, so the finish at the
                        // end is not reached.
                        return
                    }else if(!user.userType.equals("RET",true))
                        startActivityForResult(Intent(this, DashboardActivity::class.java), -1)
                } else {
                    if(user.userType.equals("RET",true)) {
                        startActivityForResult(Intent(this, MechanicDashboardActivity::class.java), -1)
                    }else {
                        startActivityForResult(Intent(this, DashboardActivity::class.java), -1)
                    }

                }
            } ?: run {
                if (!user.userType.equals("RET", true))
                    startActivityForResult(Intent(this, DashboardActivity::class.java), -1)
                else
                    startActivityForResult(Intent(this, MechanicDashboardActivity::class.java), -1)
            }
        } else {
            startActivityForResult(Intent(this, LoginActivity::class.java), -1)
        }
        // Removes the splash from the task, so pressing back on the next screen does not return
        // here.
        finish()
    }
}
