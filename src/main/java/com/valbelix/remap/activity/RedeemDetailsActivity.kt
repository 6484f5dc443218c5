/*
 * Loads the redemption history for the user id passed in the launching intent and shows it in a
 * list, or a no-data message when nothing comes back. onCreate reads the id, and getRedemptionList
 * sends an asynchronous request while a progress indicator is shown. processData then either fills
 * the list or hides it and shows the empty-state text.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.valbelix.loyaltylibrary.modal.RedemptionDetail
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.view.adapter.RedeemCustomAdapter
import kotlinx.android.synthetic.main.activity_redeem.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RedeemDetailsActivity : BaseActivity() {
    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.extras
        // Without extras no request is made, and the screen stays as inflated.
        if (bundle != null) {
            val userId = bundle.getString("userId", "")
            getRedemptionList(userId)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getRedemptionList(userId: String) {
        val request = FilterReq()
        // userId must be numeric: the "" default or any non-digit string makes toLong throw before
        // the request is sent.
        request.userId = userId.toLong()
        ProgressUtil.show(this)
        val loginUser = CacheUtils.getLoginUser()
        RestAPI.service(loginUser).getRedemptionList(request).enqueue(object : Callback<List<RedemptionDetail>> {
            override fun onResponse(call: Call<List<RedemptionDetail>>, response: Response<List<RedemptionDetail>>) {
                val body = response.body()
                processData(body)
                // Progress stops on both success and failure; a failure shows no message and
                // leaves the list as it was.
                ProgressUtil.stop()
            }

            override fun onFailure(call: Call<List<RedemptionDetail>>, t: Throwable) {
                ProgressUtil.stop()
            }
        })
    }

    /**
     * A null body from a non-2xx response is handled like an empty list: the list is hidden and
     * tvNoData is shown.
     */
    private fun processData(body: List<RedemptionDetail>?) {
        if (body != null && !body.isEmpty()) {
            var adapter = RedeemCustomAdapter(this, body)
            // The list is found by the platform id android.R.id.list rather than through a
            // synthetic property.
            val listView = findViewById<ListView>(android.R.id.list)
            listView.adapter = adapter
        } else {
            val listView = findViewById<ListView>(android.R.id.list)
            listView.visibility = View.GONE
            val tvNoData = findViewById<TextView>(R.id.tvNoData)
            tvNoData.visibility = (View.VISIBLE)
        }
    }
}
