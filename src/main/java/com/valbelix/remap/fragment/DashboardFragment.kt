/*
 * Shows a pie chart of active versus inactive counts fetched from the server, above a bullet pager
 * holding state-wise and part-wise child fragments built from the same filter. start() puts the
 * filter into the arguments and swaps the fragment into a container. onViewCreated reads the
 * filter back and builds the pager, then onActivityCreated loads the fonts and sends the dashboard
 * request. The response draws the chart, and tapping a slice writes filterReq.active and opens the
 * user list with that filter. show() and stop() share one progress dialog around the request.
 */
package com.valbelix.remap.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.View

import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.robohorse.pagerbullet.PagerBullet
import com.valbelix.loyaltylibrary.modal.kotlin.Dashboard
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.activity.UsersListingActivity
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.ToastUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardFragment : BaseFragment() {
    private var container: Int = 0
    private var mFragmentPagerAdapter: Adapter? = null
    /**
     * Shared by show() and stop(); the reference is kept after dismissal, so show() can tell
     * whether a dialog is still up.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Replaced by start() before the transaction commits, and read back from the arguments when the
     * view is built. Its active field is overwritten whenever a pie slice is tapped, and that value
     * stays here afterwards.
     */
    private var filterReq: FilterReq = FilterReq()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the Bundle from newInstance() with "FILTER" set, as start() does; without it the
        // !! or the cast to the non-null FilterReq throws.
        filterReq = arguments!!.getSerializable("FILTER") as FilterReq

        // Runs after filterReq is read, so both child pages are built with the caller's filter and
        // not the default one.
        setupViewPager(view.findViewById<PagerBullet>(R.id.viewpager))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fonts are set before loadPieChart() because userPieChart() reads these lateinit
        // fields, and reading them unset would throw.
        mTfRegular = Typeface.createFromAsset(activity!!.assets, "OpenSans-Regular.ttf")
        mTfLight = Typeface.createFromAsset(activity!!.assets, "OpenSans-Light.ttf")
        loadPieChart()
    }

    private fun setupViewPager(viewPager: PagerBullet) {
        // childFragmentManager nests the pages under this fragment, not under the activity's
        // manager.
        mFragmentPagerAdapter = Adapter(childFragmentManager)
        mFragmentPagerAdapter!!.addFragment(StateWiseFragment.newInstance(filterReq), getString(R.string.state_wise))
        mFragmentPagerAdapter!!.addFragment(PartWiseFragment.newInstance(filterReq), getString(R.string.part_wise))
        viewPager.setAdapter(mFragmentPagerAdapter!!)
        // The bullets are redrawn after the adapter is set, so they match its two pages.
        viewPager.invalidateBullets()
        mFragmentPagerAdapter!!.notifyDataSetChanged()
    }

    /**
     * Assigned only in onActivityCreated.
     */
    private lateinit var mTfLight: Typeface
    private lateinit var mTfRegular: Typeface

    // Shows the active/inactive split; tapping a slice opens the matching user list
    private fun userPieChart(activeUsers: Int, inActiveUsers: Int) {

        // With both counts zero no data is set, so the chart shows its no-data texts.
        if (activeUsers == 0 && inActiveUsers == 0) {
            view!!.findViewById<PieChart>(R.id.pieChart).setDescription("")
            view!!.findViewById<PieChart>(R.id.pieChart).setNoDataText(getString(R.string.no_chart_data))
            view!!.findViewById<PieChart>(R.id.pieChart).setNoDataTextDescription(getString(R.string.no_users))
            view!!.findViewById<PieChart>(R.id.pieChart).invalidate()
        } else {

            // The labels carry the raw counts, and the slices show shares: with 30 active and 10
            // inactive, the percent mode and PercentFormatter print 75% and 25%.
            val userCount = listOf(
                    PieEntry(activeUsers.toFloat(), getString(R.string.active_mechanics) + " (" + activeUsers + ")"),
                    PieEntry((inActiveUsers.toFloat()), getString(R.string.inactive_mechanics) + " (" + inActiveUsers + ")")
            )
            val dataSet = PieDataSet(userCount, "")
            // Only the first two colours of the combined list are used, one per entry.
            dataSet.colors = colors
            val data = PieData(dataSet)
            data.setValueFormatter(PercentFormatter())
            data.setValueTextSize(12f)
            data.setValueTextColor(Color.BLACK)
            data.setValueTypeface(mTfLight)
            data.isHighlightEnabled = true
            view!!.findViewById<PieChart>(R.id.pieChart).data = data
            view!!.findViewById<PieChart>(R.id.pieChart).setEntryLabelTextSize(12f)


            view!!.findViewById<PieChart>(R.id.pieChart).setDragDecelerationFrictionCoef(0.95f)
            view!!.findViewById<PieChart>(R.id.pieChart).setUsePercentValues(true)
            view!!.findViewById<PieChart>(R.id.pieChart).setDescription("")
            view!!.findViewById<PieChart>(R.id.pieChart).setCenterTextTypeface(mTfLight)
            view!!.findViewById<PieChart>(R.id.pieChart).isDrawHoleEnabled = true
            view!!.findViewById<PieChart>(R.id.pieChart).setHoleColor(Color.WHITE)
            view!!.findViewById<PieChart>(R.id.pieChart).setTransparentCircleColor(Color.WHITE)
            view!!.findViewById<PieChart>(R.id.pieChart).setTransparentCircleAlpha(110)
            view!!.findViewById<PieChart>(R.id.pieChart).holeRadius = 58f
            view!!.findViewById<PieChart>(R.id.pieChart).transparentCircleRadius = 61f
            view!!.findViewById<PieChart>(R.id.pieChart).setDrawCenterText(true)
            view!!.findViewById<PieChart>(R.id.pieChart).rotationAngle = 0f
            view!!.findViewById<PieChart>(R.id.pieChart).isRotationEnabled = true
            view!!.findViewById<PieChart>(R.id.pieChart).isHighlightPerTapEnabled = true
            view!!.findViewById<PieChart>(R.id.pieChart).animateY(1400, Easing.EasingOption.EaseInOutQuad)
            val legend = view!!.findViewById<PieChart>(R.id.pieChart).legend
            val labelListData = ArrayList<String>(2)
            labelListData.add(getString(R.string.active_mechanics))
            labelListData.add(getString(R.string.inactive_mechanics))
            legend.setComputedLabels(labelListData)
            legend.position = Legend.LegendPosition.BELOW_CHART_LEFT
            legend.isWordWrapEnabled = true
            legend.xEntrySpace = 7f
            legend.yEntrySpace = 0f
            legend.yOffset = 0f
            // The legend is hidden, so the entry labels on the slices carry the names.
            legend.isEnabled = false
            view!!.findViewById<PieChart>(R.id.pieChart).setEntryLabelColor(Color.BLACK)
            view!!.findViewById<PieChart>(R.id.pieChart).setEntryLabelTypeface(mTfRegular)
            // Clears any earlier highlight before the chart is redrawn.
            view!!.findViewById<PieChart>(R.id.pieChart).highlightValues(null)
            view!!.findViewById<PieChart>(R.id.pieChart).invalidate()
            view!!.findViewById<PieChart>(R.id.pieChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                override fun onValueSelected(e: Entry, h: Highlight) {
                    val selectedLabel = (e as PieEntry).label
                    // The slice is told apart by a substring of its localized label, so the active
                    // label must not contain the R.string.inactive text, or both slices would set
                    // 0.
                    if (selectedLabel.contains(getString(R.string.inactive))) {
                        // This write stays in filterReq after the activity opens, so later taps
                        // and requests see the last value chosen.
                        filterReq.active = 0
                    } else {
                        filterReq.active = -1
                    }
                    val intent = Intent(context, UsersListingActivity::class.java)
                    intent.putExtra("FILTER", filterReq)
                    startActivity(intent)
                }

                override fun onNothingSelected() {}
            })
        }

    }

    /**
     * Built again on every read: three ColorTemplate palettes in order, then holo blue.
     */
    private val colors: List<Int>
        get() {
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

    override fun getChild(): Fragment? {
        return this
    }


    private fun loadPieChart() {
        show(context!!)
        // The call is asynchronous, and Retrofit on Android runs these callbacks on the main
        // thread.
        RestAPI.service(CacheUtils.getLoginUser()).loadDashBoard(filterReq).enqueue(object : Callback<Dashboard> {
            override fun onResponse(call: Call<Dashboard>, response: Response<Dashboard>) {
                // The dialog is dismissed before the isAdded check, so it closes even when the
                // fragment has been detached in the meantime.
                stop()
                // Once detached, activity!! and context!! would throw, so the result is dropped.
                if (!isAdded) return
                val dashboard = response.body()
                // Retrofit gives a null body for an unsuccessful response, and then nothing is
                // drawn and no toast is shown.
                if (dashboard != null) {
                    AppUtils.showVersion(activity!!, dashboard.appVersion)
                    userPieChart(dashboard.activeCount, dashboard.inActiveCount)
                }
            }

            override fun onFailure(call: Call<Dashboard>, t: Throwable) {
                stop()
                if (!isAdded) return
                ToastUtil.showToastmsg(context!!, getString(R.string.error_problem_occured))
            }
        })
    }


    /**
     * Two parallel lists filled together by addFragment, so a page and its title share an index;
     * getItem and getPageTitle throw for an index past getCount().
     */
    class Adapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()

        fun addFragment(fragment: Fragment, title: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitles[position]
        }
    }

    override fun getLayOutView(): Int {
        return R.layout.dashboard_fragment
    }

    /**
     * Returns early while a dialog is showing, so repeated calls don't stack dialogs; otherwise it
     * makes a new indeterminate one with no title.
     */
    fun show(context: Context) {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                return
            }
        }
        progressDialog = ProgressDialog.show(context, null, context
                .getString(R.string.please_wait_loading), true)
    }

    /**
     * Safe to call with no dialog or after a dismissal; in both cases it does nothing.
     */
    fun stop() {
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
    }

    companion object {
        const val TAG = "DashboardFragment"

        /**
         * Fields are set before commit() so the fragment has them when its views are built; the
         * filter also goes in the arguments, so a recreated fragment keeps it. replace() drops
         * whatever is in container, and the fragment can later be found under TAG.
         */
        fun start(container: Int, fragmentManager: FragmentManager, filterReq: FilterReq) {
            val fragment = DashboardFragment.newInstance()
            fragment.container = container
            fragment.filterReq = filterReq
            // arguments is never null here, because newInstance() always attaches a Bundle.
            fragment.arguments!!.putSerializable("FILTER", filterReq)
            fragmentManager.beginTransaction().replace(container, fragment, TAG).commit()
        }

        private fun newInstance(): DashboardFragment {
            val bundle = Bundle()
            val dashBoardFragment = DashboardFragment()
            dashBoardFragment.arguments = bundle
            return dashBoardFragment
        }

    }
}
