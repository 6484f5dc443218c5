package com.valbelix.remap.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.widget.TextView

import com.valbelix.loyaltylibrary.modal.kotlin.Points
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.loyaltylibrary.util.DateUtil
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.extensions.requireView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows accumulated, redeemed and balance points for one user, loaded once when the activity is
 * created.
 */
class PointsSummaryFragment : BaseFragment() {
    //region Properties
    private var userId: String? = null
    //endregion

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        // userId must be set through start() first, which also keeps it in the arguments. A null or
        // non-numeric id throws here or in toLong before any request is made.
        userId = arguments!!.getString("userId")
        fetchPoints(userId!!)
    }

    private fun setUI(points: Points) {
        requireView().findViewById<TextView>(R.id.tvPointsAccumulated).text = points.total
        requireView().findViewById<TextView>(R.id.tvPointsRedeemed).text = points.redeemed
        requireView().findViewById<TextView>(R.id.tvPointsBalance).text = points.balance
        // The date shown is the device's current date, not a value from the response.
        val date = DateUtil.getByFormat("dd-MMM-yyyy")
        requireView().findViewById<TextView>(R.id.tvPointsDate).text = getString(R.string.lbl_points_date) + " " + date
    }

    //region Overrides
    override fun getLayOutView(): Int = R.layout.fragment_points_summary

    override fun getChild(): Fragment? {
        return this
    }
    //endregion

    private fun setUserId(userID : String?){
        this.userId = userID
    }

    private fun fetchPoints(userId: String) {
        ProgressUtil.show(context)
        val user = CacheUtils.loginUser
        val call = RestAPI.service(user).getPoints(userId.toLong())
        call.enqueue(object : Callback<Points> {
            override fun onFailure(call: Call<Points>, t: Throwable) {
                ProgressUtil.stop()
                if (!isAdded) return
                AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
            }

            override fun onResponse(call: Call<Points>, response: Response<Points>) {
                ProgressUtil.stop()
                if (!isAdded) return
                if(response.body() != null) {
                    setUI(response.body()!!)
                }else{
                    // A null body still refreshes the view, using the field values of an empty
                    // Points.
                    setUI(Points())
                }
            }
        })
    }

    companion object {
        private val TAG = PointsSummaryFragment::class.java.canonicalName

        /**
         * Replaces whatever occupies container. userID is set on the instance before the
         * transaction is committed, so it is in place by onActivityCreated, and it is kept in the
         * arguments for a recreated fragment.
         */
        fun start(fragmentManager: FragmentManager, container: Int, userID: String?) {
            val fragment = newInstance()
            fragment.setUserId(userID)
            fragment.arguments!!.putString("userId", userID)
            fragmentManager.beginTransaction().replace(container, fragment, TAG).commit()
        }

        private fun newInstance(): PointsSummaryFragment {
            val args = Bundle()
            val fragment = PointsSummaryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
