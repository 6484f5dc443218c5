/*
 * Lets the signed-in user change their password. A tap on submit runs the checks in a fixed order,
 * and the first one that fails shows a toast and stops the handler. Once every check passes, it
 * builds a ChangePassword request and enqueues an asynchronous Retrofit call. show() puts up the
 * single shared progress dialog before the call, and stop() takes it down on both the failure and
 * the response path. A body with code "200" opens a blocking dialog that logs the user out, while
 * any other body toasts the server's message.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import com.valbelix.loyaltylibrary.modal.ChangePassword
import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils.showToast
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.PrefUtil
import com.valbelix.remap.util.ToastUtil

import io.paperdb.Paper

import kotlinx.android.synthetic.main.activity_change_password.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : BaseActivity() {

    /**
     * Null until the first request, and reused by show() and stop().
     */
    private var progressDialog: ProgressDialog? = null

    override fun getChild(): Activity {
        return this;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        btn_submit_password.setOnClickListener(View.OnClickListener {
            val currentPassword = et_current_password.text.toString().trim()
            val newPassword = et_new_password.text.toString().trim()
            val confirmPassword = et_confrim_password.text.toString().trim()

            if (currentPassword.isEmpty()) {
                showToast(this, "Enter Current Password")
                return@OnClickListener
            }
            // Compares the trimmed input with the cached user's password. If no user is cached,
            // the right side is null and equals returns false, so the check fails.
            if (!currentPassword.equals(CacheUtils.getLoginUser()?.password)) {
                showToast(this, "Current Password and Entered Password are not matched")
                return@OnClickListener
            }
            if (newPassword.isEmpty()) {
                showToast(this, "Enter New Password")
                return@OnClickListener
            }
            // Counts characters of any kind, not only digits: "abc12" (5) is rejected and "abc123"
            // passes.
            if (newPassword.isEmpty() || newPassword.length < 6) {
                showToast(this, "Enter 6 digit Password")
                return@OnClickListener
            }

            if (confirmPassword.isEmpty()) {
                showToast(this, "Enter Confirm Password")
                return@OnClickListener
            }
            // A confirmation that is too short is reported before the mismatch check below.
            if (confirmPassword.isNotEmpty() && confirmPassword.length < 6) {
                showToast(this, "Enter 6 digit Password")
                return@OnClickListener
            }
            if (!newPassword.equals(confirmPassword)) {
                showToast(this, "New Password and Confirm Password are not matched")
                return@OnClickListener
            }
            // By this point new and confirm are equal, so this only rejects reuse of the current
            // password.
            if (newPassword.equals(currentPassword)) {
                showToast(this, "New Password and Current Password are same")
                return@OnClickListener
            }
            val loginUser = CacheUtils.getLoginUser()
            val changePassword = ChangePassword()
            changePassword.currentPassword = currentPassword
            changePassword.newPassword = newPassword
            // The userId of the cached user goes into the userName field, and it is null when no
            // user is cached.
            changePassword.userName = loginUser?.userId
            callChangePassword(changePassword)
        })

        ivBAck.setOnClickListener {
            onBackPressed()
        }

    }

    private fun callChangePassword(changePassword: ChangePassword) {
        show(this)
        val loginUser = CacheUtils.getLoginUser()
        // The service is built from the cached login user. Callbacks arrive later, on failure or
        // in processData.
        RestAPI.service(loginUser).changePassword(changePassword).enqueue(object : Callback<Status> {
            override fun onFailure(call: Call<Status>, t: Throwable) {
                ToastUtil.showToastmsg(this@ChangePasswordActivity, getString(R.string.error_problem_occured));
                stop()
            }

            override fun onResponse(call: Call<Status>, response: Response<Status>) {
                // Every HTTP response lands here. Retrofit gives a null body for a non-2xx status,
                // which leads to the generic error toast.
                processData(response.body())
            }
        })
    }

    private fun processData(body: Status?) {
        stop()
        if (body != null) {
            // Success depends on the code string inside the body, not on the HTTP status.
            if (body?.code.equals("200")) {
                showPasswordChangedDialog(body.message+",  Please Log Out and Login Again")
            } else {
                ToastUtil.showToastmsg(this, body?.message)
            }
        } else {
            ToastUtil.showToastmsg(this, getString(R.string.error_problem_occured));
        }
    }

    private fun showPasswordChangedDialog(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Change Password")
        builder.setMessage(message)
        // Password changed: log the user out and return to the login screen
        builder.setNeutralButton("Ok", { dialogInterface, _ ->
            PrefUtil(this).setIsLoggedIn(false)
            // Removes the stored "user" entry from the default Paper book.
            Paper.book().delete("user")
            var intent = Intent(applicationContext, LoginActivity::class.java)
            startActivity(intent)
            // Clears this activity and those below it in the task, so back cannot return to
            // signed-in screens.
            finishAffinity()
        })
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        // The only way out of the dialog is its button, which performs the logout.
        dialog.setCancelable(false)
        dialog.show()

    }

    fun show(context: Context) {
        if (progressDialog != null) {
            // A dialog that is already showing is kept, so repeated taps do not stack dialogs.
            if (progressDialog!!.isShowing) return
        }
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait_loading), true)
    }

    /**
     * Does nothing if no dialog was ever created or if it is already hidden.
     */
    fun stop() {
        progressDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
