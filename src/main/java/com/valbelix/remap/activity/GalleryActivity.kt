/*
 * Fetches gallery entries for the logged-in user and lists them. onCreate sets up the toolbar,
 * shows the empty state and starts one asynchronous Retrofit request marked with screen "Gallery",
 * with a progress dialog shown while it runs. A non-empty reply swaps the empty views for a
 * RecyclerView backed by GalleryAdapterNew. An empty or missing body keeps the empty state, and a
 * network failure only shows a toast.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import butterknife.ButterKnife
import com.valbelix.loyaltylibrary.modal.kotlin.Gallery
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.setVisible
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ToastUtil
import com.valbelix.remap.view.adapter.GalleryAdapterNew
import kotlinx.android.synthetic.main.activity_gallery.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GalleryActivity : BaseActivity() {

    /**
     * Kept so that a second showDialog call reuses a dialog that is already showing, and so
     * stopDialog and onDestroy can dismiss it; it stays null until the first fetch.
     */
    private var progressDialog: ProgressDialog? = null

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        ButterKnife.bind(child)

        setSupportActionBar(this.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setTitle(R.string.lbl_gallery)

        // The empty state is shown first so the screen is not blank while the request is in
        // flight.
        showNoData()
        fetchGalleryData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, not only the home arrow, closes the screen before the default handling
        // runs.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    private fun showDialog(context: Context) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                return
        }
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.please_wait_loading), true)
    }

    private fun stopDialog() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing)
                progressDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed here so it does not outlive the activity if the screen closes
        // before the response arrives.
        stopDialog()
        super.onDestroy()
    }

    private fun fetchGalleryData() {
        this.showDialog(this)
        val loginUser = CacheUtils.getLoginUser()
        val gallery = Gallery()
        gallery.screen = "Gallery"
        RestAPI.service(loginUser).getGalleryData(gallery).enqueue(object : Callback<List<Gallery>> {
            override fun onResponse(call: Call<List<Gallery>>, response: Response<List<Gallery>>) {
                   stopDialog()
                   val galleryList = response.body()
                // A null body and an empty list both fall through to the empty state.
                if (!galleryList.isNullOrEmpty()) {
                    setDataToAdapter(galleryList as ArrayList<Gallery>)
                }else
                    showNoData()
            }

            override fun onFailure(call: Call<List<Gallery>>, t: Throwable) {
                ToastUtil.showToastmsg(this@GalleryActivity, getString(R.string.error_problem_occured))
                stopDialog()
            }

        })
    }

    private fun setDataToAdapter(galleryList: ArrayList<Gallery>) {
        this.tvNoData.setVisible(false)
        this.rcvGallery.setVisible(true)
        this.llNoData.setVisible(false)
        // A new layout manager and adapter are created on each call, replacing any earlier list.
        this.rcvGallery.layoutManager = LinearLayoutManager(this)
        this.rcvGallery.adapter = GalleryAdapterNew(galleryList, this)
    }

    private fun showNoData() {
        this.tvNoData.setVisible(true)
        this.rcvGallery.setVisible(false)
        this.llNoData.setVisible(true)
    }
}
