/*
 * Shows a bar chart of points per part number for the year picked in a spinner. newInstance stores
 * the filter, and onActivityCreated reads it back from the arguments and fills the year spinner.
 * Selecting a year is the only path that writes filterRequest.year and starts fetchDashBoard. When
 * the asynchronous response arrives, setUI either hides the chart and shows the empty view, or
 * shows the chart and has partWiseChart build it. The chart, empty view and spinner are found
 * again on each use through requireView, so the view must exist whenever these methods run.
 */
package com.valbelix.remap.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import butterknife.ButterKnife

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.utils.ColorTemplate
import com.valbelix.loyaltylibrary.modal.kotlin.Dashboard
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.PartWise
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils
import com.valbelix.remap.widgets.XAxisValueFormatter
import com.valbelix.remap.extensions.requireView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PartWiseFragment : Fragment() {
    /**
     * Light typeface for bar values and both axis labels, loaded in onActivityCreated. It stays
     * null until then.
     */
    private var mTfLight: Typeface? = null

    // Filter values
    private var filterRequest: FilterReq? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_part_wise, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    /**
     * Runs after onCreateView, so requireView and findViewById can reach the inflated layout here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        mTfLight = Typeface.createFromAsset(activity!!.assets, "OpenSans-Light.ttf")
        // Reads back the filter that newInstance put under "FILTER", so a fragment recreated
        // without newInstance still has it.
        filterRequest = arguments!!.getSerializable("FILTER") as FilterReq?
        val arrayAdapter = ArrayAdapter<String>(context!!, android.R.layout.simple_spinner_item, AppUtils.years)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spYear = requireView().findViewById<View>(R.id.spYear) as Spinner
        spYear.adapter = arrayAdapter
        onClicks()
    }

    /**
     * Only newInstance calls this; the request also goes in the arguments bundle, from which
     * onActivityCreated reads it back, so a recreated fragment has it too.
     */
    private fun setFilterRequest(filterReq: FilterReq) {
        filterRequest = filterReq
    }

    /**
     * Attaches the year listener. The fetch happens only from this callback, so dashboard data is
     * loaded only when the spinner reports a selection.
     */
    private fun onClicks() {
        val spYear = requireView().findViewById<View>(R.id.spYear) as Spinner?
        spYear?.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var year = parent?.selectedItem as String
                // The "ALL" entry is sent as "0", the same value fetchDashBoard uses when no year
                // is set. A real year such as "2020" is passed through unchanged.
                year = if (year == "ALL") "0" else year
                filterRequest?.year = year
                fetchDashBoard()
            }
        }
    }

    /**
     * Posts the whole filter, with its year, to the dashboard endpoint as the cached login user.
     * The year is defaulted to "0" first, so the request never goes out with a null year.
     */
    private fun fetchDashBoard() {
        if (filterRequest?.year == null) {
            filterRequest?.year = "0"
        }
        ProgressUtil.show(context)
        val user = CacheUtils.loginUser
        val call = RestAPI.service(user).loadDashBoard(filterRequest!!)
        call.enqueue(object : Callback<Dashboard> {
            override fun onFailure(call: Call<Dashboard>, t: Throwable) {
                // The progress indicator is stopped before the isAdded check, so it is dismissed
                // even if the fragment has already left its activity.
                ProgressUtil.stop()
                // Once detached, context and views may be gone, so the failure toast is skipped.
                if (!isAdded) return
                AppUtils.showToast(context!!, getString(R.string.error_problem_occured))
            }

            override fun onResponse(call: Call<Dashboard>, response: Response<Dashboard>) {
                ProgressUtil.stop()
                if (!isAdded) return
                // An empty body gets the same treatment as an empty part list: the chart is hidden
                // and the empty message is shown.
                if (response.body() != null) {
                    setUI(response.body()!!)
                } else {
                    requireView().findViewById<BarChart>(R.id.hbarchart).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Only a non-empty partWiseData reaches partWiseChart. A null or empty list switches straight
     * to the empty view.
     */
    private fun setUI(body: Dashboard) {
        val partWiseData = body.partWiseData
        if (partWiseData != null && partWiseData.isNotEmpty()) {
            requireView().findViewById<BarChart>(R.id.hbarchart).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.empty).visibility = View.GONE
            partWiseChart(partWiseData)
        } else {
            requireView().findViewById<BarChart>(R.id.hbarchart).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
        }
    }

    /**
     * Each part becomes one bar at x = its position in the list, with its points as height.
     * inNames is filled in the same order, so three parts P1, P2 and P3 sit at x 0, 1 and 2 and
     * match names[0..2] in the axis formatter.
     */
    private fun partWiseChart(list: List<PartWise>) {
        val inNumbers = ArrayList<BarEntry>(list.size)
        val inNames = ArrayList<String>(list.size)
        var index = 0
        for (partWise in list) {
            val entry = BarEntry(index.toFloat(), partWise.points.toFloat(), partWise.partNumber)
            inNames.add(partWise.partNumber)
            inNumbers.add(entry)
            index += 1
        }
        if (list.isNotEmpty()) {
            val set = BarDataSet(inNumbers, "")
            set.colors = getColors()
            val data = BarData(set)
            data.setValueTextSize(8f)
            data.setValueTypeface(mTfLight)
            // Bars are spaced one x unit apart, so a width of 0.8 leaves a 0.2 gap between
            // neighbours.
            data.barWidth = 0.8f
            requireView().findViewById<BarChart>(R.id.hbarchart).setFitBars(true)
            requireView().findViewById<BarChart>(R.id.hbarchart).data = data
            // The data and then the chart are told the data changed, so axis ranges are recomputed
            // for the new entries.
            requireView().findViewById<BarChart>(R.id.hbarchart).data.notifyDataChanged()
            requireView().findViewById<BarChart>(R.id.hbarchart).notifyDataSetChanged()
            requireView().findViewById<BarChart>(R.id.hbarchart).setDrawBarShadow(false)
            requireView().findViewById<BarChart>(R.id.hbarchart).setDrawValueAboveBar(true)
            requireView().findViewById<BarChart>(R.id.hbarchart).isTouchEnabled = true
            requireView().findViewById<BarChart>(R.id.hbarchart).description = ""
            requireView().findViewById<BarChart>(R.id.hbarchart).setPinchZoom(true)
            requireView().findViewById<BarChart>(R.id.hbarchart).setDrawGridBackground(false)
            requireView().findViewById<BarChart>(R.id.hbarchart).animateY(1400, Easing.EasingOption.EaseInOutQuad)
            val xAxis = requireView().findViewById<BarChart>(R.id.hbarchart).xAxis // Get Axis
            xAxis!!.position = XAxis.XAxisPosition.BOTTOM
            xAxis.typeface = mTfLight
            xAxis.setDrawGridLines(false)
            // A granularity of 1 keeps x labels on whole numbers, so each label lines up with one
            // bar index in inNames.
            xAxis.granularity = 1f
            xAxis.valueFormatter = XAxisValueFormatter(inNames, requireView().findViewById<BarChart>(R.id.hbarchart))
            val yAxis = requireView().findViewById<BarChart>(R.id.hbarchart).axisLeft // Get Y-Axis
            yAxis!!.typeface = mTfLight
            yAxis.setLabelCount(8, false)
            yAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
            yAxis.spaceTop = 15f
            // Pins the left axis at zero, so bar heights start from the baseline rather than the
            // smallest value.
            yAxis.axisMinValue = 0f
            val yAxisRight = requireView().findViewById<BarChart>(R.id.hbarchart).axisRight
            yAxisRight!!.setDrawGridLines(true)
            // Only the left axis is shown. The right one is disabled, so its grid-line setting has
            // no visible effect.
            yAxisRight.isEnabled = false
            val legend = requireView().findViewById<BarChart>(R.id.hbarchart).legend
            // The legend is turned off, because the part names already appear as x-axis labels.
            legend!!.isEnabled = false
            legend.setComputedLabels(inNames)
            legend.form = Legend.LegendForm.LINE
        } else {
            requireView().findViewById<BarChart>(R.id.hbarchart).description = ""
            requireView().findViewById<BarChart>(R.id.hbarchart).setNoDataText(getString(R.string.no_chart_data))
            requireView().findViewById<BarChart>(R.id.hbarchart).setNoDataTextDescription(getString(R.string.no_part_data))
            requireView().findViewById<BarChart>(R.id.hbarchart).invalidate()
        }
    }

    /**
     * Joins three of the library's colour palettes and adds holo blue. The data set reuses colours
     * in turn once there are more bars than colours.
     */
    private fun getColors(): List<Int> {
        val colors = ArrayList<Int>()
        for (c in ColorTemplate.COLORFUL_COLORS)
            colors.add(c)
        for (c in ColorTemplate.LIBERTY_COLORS)
            colors.add(c)
        for (c in ColorTemplate.PASTEL_COLORS)
            colors.add(c)
        colors.add(ColorTemplate.getHoloBlue())
        return colors
    }

    companion object {

        /**
         * Puts the filter in the arguments bundle and on the instance, so it is there both for the
         * first onActivityCreated and after recreation.
         */
        fun newInstance(filterReq: FilterReq): PartWiseFragment {
            val args = Bundle()
            val fragment = PartWiseFragment()
            args.putSerializable("FILTER", filterReq)
            fragment.arguments = args
            fragment.setFilterRequest(filterReq)
            return fragment
        }
    }
}
