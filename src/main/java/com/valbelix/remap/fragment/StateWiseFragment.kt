/*
 * Shows state-wise dashboard figures for a year chosen in a spinner. newInstance puts the
 * FilterReq into the argument Bundle, and onActivityCreated reads it back, fills the spinner with
 * AppUtils.getYears() and attaches the selection listener. Each selection writes the year into
 * that shared filter and calls fetchDashBoard, which posts the filter through RestAPI using the
 * login user from CacheUtils. A non-null response body goes to setUI to fill the list, a null body
 * swaps the list for the empty view, and a failed call shows a toast.
 */
package com.valbelix.remap.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner

import butterknife.ButterKnife

import com.valbelix.loyaltylibrary.modal.kotlin.Dashboard
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.StateWise
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils
import com.valbelix.remap.view.adapter.StateWiseAdapter
import com.valbelix.remap.extensions.requireView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StateWiseFragment : Fragment() {

    /**
     * This object is also the request body: the spinner listener writes its year and
     * fetchDashBoard force-unwraps and sends it, so it must be set before the first selection
     * arrives.
     */
    private var filterRequest: FilterReq? = null

    companion object {

        /**
         * The filter is kept in the field and in the argument Bundle, from which onActivityCreated
         * reads it back, so a fragment recreated by the system has it too.
         */
        fun newInstance(filterReq: FilterReq): StateWiseFragment {
            val args = Bundle()
            args.putSerializable("FILTER", filterReq)
            val fragment = StateWiseFragment()
            fragment.arguments = args
            fragment.filterRequest = filterReq
            return fragment
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_state_wise, container, false)
        ButterKnife.bind(this, rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.setHasOptionsMenu(true)
        // arguments!! requires the fragment to have been created with arguments, as newInstance
        // does, and the field is then replaced by the value read from the Bundle.
        filterRequest = arguments!!.getSerializable("FILTER") as FilterReq?
        val dataAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_item, AppUtils.getYears())
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        val spYear = this.requireView().findViewById<Spinner>(R.id.spYear)
        spYear.adapter = dataAdapter
        // The listener is attached only after the adapter is set, and onClicks looks the spinner
        // up again through requireView, so the view from onCreateView must already exist.
        onClicks()
    }

    private fun onClicks() {
        val spYear = this.requireView().findViewById<Spinner>(R.id.spYear)
        spYear?.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var text = parent?.getSelectedItem() as String
                // The "ALL" row is sent as year "0", the same value fetchDashBoard falls back to
                // when no year is set; selecting ALL therefore requests year "0".
                if (text == "ALL")
                    text = "0"
                filterRequest?.year = text
                fetchDashBoard()
            }
        }
    }


    private fun fetchDashBoard() {

        if (filterRequest?.year == null) {
            filterRequest?.year = "0"
        }
        // Both callbacks stop the progress indicator before the isAdded check, so it is dismissed
        // even when the fragment has already left its activity.
        ProgressUtil.show(this.getContext())
        RestAPI.service(CacheUtils.getLoginUser()).loadDashBoard(filterRequest!!).enqueue(object : Callback<Dashboard> {
            override fun onResponse(call: Call<Dashboard>, response: Response<Dashboard>) {
                ProgressUtil.stop()
                // requireView and getString need an attached fragment, so a reply that arrives
                // after removal is dropped.
                if (!isAdded) return

                // Retrofit gives a null body for non-2xx responses, and in that case the list is
                // hidden and the empty layout shown.
                if (null != response.body()) {
                    setUI(response.body()!!)
                } else {
                    val lvStateWise = requireView().findViewById<ListView>(R.id.lvStateWise)
                    lvStateWise.visibility = View.GONE
                    val emptyView = requireView().findViewById<LinearLayout>(R.id.empty)
                    emptyView.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<Dashboard>, t: Throwable) {
                ProgressUtil.stop()
                if (!isAdded) return
                AppUtils.showToast(this@StateWiseFragment.getContext()!!, getString(R.string.error_problem_occured))
            }
        })

    }

    private fun setUI(body: Dashboard) {
        // stateWiseData must be non-null; its items are copied into a new list with capacity one
        // above their count before going to the adapter.
        var list = ArrayList<StateWise>(body.stateWiseData!!.size + 1)
        list.addAll(body.stateWiseData!!)
        val stateWiseAdapter = StateWiseAdapter(getActivity(), list)
        val lvStateWise = requireView().findViewById<ListView>(R.id.lvStateWise)
        // Visibility is set opposite to the empty branch in fetchDashBoard, so a later successful
        // load brings the list back after an empty response.
        lvStateWise.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.empty).visibility = View.GONE
        lvStateWise.adapter = stateWiseAdapter
        stateWiseAdapter.notifyDataSetChanged()

        AppUtils.getYears()

    }
}
