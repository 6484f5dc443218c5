/*
 * Shows one registration step made of four yes/no radio groups and four spinners, fills them from
 * the mechanic held by CacheUtils, and writes the answers back to it. onAttach makes this fragment
 * the activity's backClick handler, so the activity's back handling reaches inStoreFragment, which
 * saves whatever answers are usable with no checks or navigation. The Next button instead checks
 * every answer in a fixed order, stops at the first missing one with a toast, and only when all
 * pass stores the mechanic and moves on to PhotoUploadFragment. setUI and onClicks run from
 * onActivityCreated because both look up views through view!!, which is set only after
 * onCreateView returns.
 */
package com.valbelix.remap.activity.mechanicRegistration

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner

import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils

class StoreDetailsFragment : Fragment(), BackStackHandler {

    private var mContext: Context? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUI()
        onClicks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_store_detail, container, false)
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is any other activity. Assigning backClick replaces whatever
        // handler the activity held, so the fragment attached most recently receives the back
        // callbacks.
        val registrationActivity = activity as MechanicRegistrationActivity
        registrationActivity.backClick = this
        this.mContext = context
    }

    /**
     * Back path: answers are saved without checks so that, when this step is shown again, setUI
     * restores them.
     */
    override fun inStoreFragment() {
        validateInfo(false)
    }

    //SET UP UI
    private fun setUI() {
        // A null or empty cached value skips its block, so that control keeps its layout default.
        val mechanic = CacheUtils.getNewMechanic()
        val exclusiveBulletMechanic = mechanic.exclusiveBulletMechanic
        val spareStock = mechanic.spareStock
        val uceBike = mechanic.uceBike
        val uceTraining = mechanic.uceTraining
        val experience = mechanic.experience
        val bikeServicingPerDay = mechanic.bikeServicingPerDay
        val monthlyOil = mechanic.monthlyOil
        val mechanicType = mechanic.mechanicType

        if (!exclusiveBulletMechanic.isNullOrEmpty()) {
            val rbYesExclusiveBullet = view!!.findViewById<RadioButton>(R.id.rbYesExclusiveBullet)
            // The button whose string matches the cached answer, in any case, is checked.
            rbYesExclusiveBullet.isChecked = exclusiveBulletMechanic.equals(getString(R.string.yes), ignoreCase = true)
            // Both buttons are set explicitly, so a cached value that matches neither string
            // leaves both of them unchecked.
            view!!.findViewById<RadioButton>(R.id.rbNoExclusiveBullet).isChecked = exclusiveBulletMechanic.equals(getString(R.string.no), ignoreCase = true)
        }
        if (!spareStock.isNullOrEmpty()) {
            val rbYesSpareStock = view!!.findViewById<RadioButton>(R.id.rbYesSpareStock)
            rbYesSpareStock.isChecked = spareStock.equals(getString(R.string.yes), ignoreCase = true)
            view!!.findViewById<RadioButton>(R.id.rbNoSpareStock).isChecked = spareStock.equals(getString(R.string.no), ignoreCase = true)
        }
        if (!uceBike.isNullOrEmpty()) {
            val rbYesUceBike = view!!.findViewById<RadioButton>(R.id.rbYesUCEBike)
            rbYesUceBike.isChecked = uceBike.equals(getString(R.string.yes), ignoreCase = true)
            view!!.findViewById<RadioButton>(R.id.rbNoUCEBike).isChecked = uceBike.equals(getString(R.string.no), ignoreCase = true)
        }
        if (!uceTraining.isNullOrEmpty()) {
            val rbYesUceTraining = view!!.findViewById<RadioButton>(R.id.rbYesUCETraining)
            rbYesUceTraining.isChecked = uceTraining.equals(getString(R.string.yes), ignoreCase = true)
            view!!.findViewById<RadioButton>(R.id.rbNoUCETraining).isChecked = uceTraining.equals(getString(R.string.no), ignoreCase = true)
        }
        if (!experience.isNullOrEmpty()) {
            val spinner = view!!.findViewById<Spinner>(R.id.spExperience)
            // The spinner is expected to already carry an ArrayAdapter of strings from the layout;
            // getPosition returns -1 when the cached text is not one of its entries.
            val adapter = spinner.adapter as ArrayAdapter<String?>
            spinner.setSelection(adapter.getPosition(experience))
        }
        if (!bikeServicingPerDay.isNullOrEmpty()) {
            val spinner = view!!.findViewById<Spinner>(R.id.spBikeServicingPerDay)
            val adapter = spinner.adapter as ArrayAdapter<String?>
            spinner.setSelection(adapter.getPosition(bikeServicingPerDay))
        }
        if (!monthlyOil.isNullOrEmpty()) {
            val spinner = view!!.findViewById<Spinner>(R.id.spOilConsumption)
            val adapter = spinner.adapter as ArrayAdapter<String?>
            spinner.setSelection(adapter.getPosition(monthlyOil))
        }
        if (!mechanicType.isNullOrEmpty()) {
            val spinner = view!!.findViewById<Spinner>(R.id.spMechanicType)
            val adapter = spinner.adapter as ArrayAdapter<String?>
            spinner.setSelection(adapter.getPosition(mechanicType))
        }
    }

    //HANDLE CLICK EVENTS
    private fun onClicks() {
        val btnNext = view!!.findViewById<Button>(R.id.btnNext)
        // Passing true selects the strict path: full checking, caching and navigation.
        btnNext.setOnClickListener { validateInfo(true) }
    }

    //VALIDATE INFORMATION
    private fun validateInfo(navigate: Boolean) {
        val mechanic = CacheUtils.getNewMechanic()
        val activity = activity!!
        val rgExclusiveBulletMechanic =
                view!!.findViewById<RadioGroup>(R.id.rgExclusiveBulletMechanic)
        val rgSpareStock = view!!.findViewById<RadioGroup>(R.id.rgSpareStock)
        val rgUCEBike = view!!.findViewById<RadioGroup>(R.id.rgUCEBike)
        val rgUCETraining = view!!.findViewById<RadioGroup>(R.id.rgUCETraining)

        // checkedRadioButtonId is -1 when nothing in the group is checked. The lookup runs on the
        // whole activity, not this fragment's view, so these ids must be unique across the
        // activity's hierarchy.
        val rbSelectedExclusiveBulletMechanic =
                activity.findViewById<RadioButton>(rgExclusiveBulletMechanic.checkedRadioButtonId)
        val rbSelectedSpareStock =
                activity.findViewById<RadioButton>(rgSpareStock.checkedRadioButtonId)
        val rbSelectedUCEBike =
                activity.findViewById<RadioButton>(rgUCEBike.checkedRadioButtonId)
        val rbSelectedUCETraining =
                activity.findViewById<RadioButton>(rgUCETraining.checkedRadioButtonId)

        // An unchecked group yields no button; treat it as an empty answer
        val exclusiveBulletMechanic = (rbSelectedExclusiveBulletMechanic?.text ?: "").toString().trim()
        val spnExperience = view!!.findViewById<Spinner>(R.id.spExperience)
        val experience = spnExperience.selectedItem.toString().trim()
        val spnBikeServicingPerDay = view!!.findViewById<Spinner>(R.id.spBikeServicingPerDay)
        val bikeServicingPerDay = spnBikeServicingPerDay.selectedItem.toString().trim()
        val spareStock = (rbSelectedSpareStock?.text ?: "").toString().trim()
        val uceBike = (rbSelectedUCEBike?.text ?: "").toString().trim()
        val uceTraining = (rbSelectedUCETraining?.text ?: "").toString().trim()
        val spnMonthlyOil = view!!.findViewById<Spinner>(R.id.spOilConsumption)
        val monthlyOil = spnMonthlyOil.selectedItem.toString().trim()
        val spnMechanicType = view!!.findViewById<Spinner>(R.id.spMechanicType)
        val mechanicType = spnMechanicType.selectedItem.toString().trim()

        // Checks run in this order and return at the first failure. For example, with the first
        // radio group answered but experience still on the placeholder, only the select_experience
        // toast appears, and setNewMechanic is not reached in this call.
        if (navigate) {
            if (exclusiveBulletMechanic.isEmpty()) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_exclusive_bullet_mechanic))
                return
            } else {
                mechanic.exclusiveBulletMechanic = exclusiveBulletMechanic
            }

            // A spinner counts as unanswered when its item matches R.string.select in any case, so
            // both "Select" and "SELECT" are rejected.
            if (experience.isEmpty() || experience.equals(getString(R.string.select), ignoreCase = true)) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_experience))
                return
            } else {
                mechanic.experience = experience
            }

            if (bikeServicingPerDay.isEmpty() || bikeServicingPerDay.equals(getString(R.string.select), ignoreCase = true)) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_bike_servicing))
                return
            } else {
                mechanic.bikeServicingPerDay = bikeServicingPerDay
            }

            // Radio answers need only be non-empty; any checked button's trimmed text is accepted
            // as given.
            if (spareStock.isEmpty()) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_spare_parts))
                return
            } else {
                mechanic.spareStock = spareStock
            }

            if (uceBike.isEmpty()) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_uce_bike))
                return
            } else {
                mechanic.uceBike = uceBike
            }

            if (uceTraining.isEmpty()) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_uce_training))
                return
            } else {
                mechanic.uceTraining = uceTraining
            }

            if (monthlyOil.isEmpty() || monthlyOil.equals(getString(R.string.select), ignoreCase = true)) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_oil_consumption))
                return
            } else {
                mechanic.monthlyOil = monthlyOil
            }

            if (mechanicType.isEmpty() || mechanicType.equals(getString(R.string.select), ignoreCase = true)) {
                val context = context!!
                AppUtils.showToast(context, context.getString(R.string.select_mechanic_type))
                return
            } else {
                mechanic.mechanicType = mechanicType
            }

            // The keyboard is hidden before the mechanic is cached and the next step is added.
            AppUtils.hideKeyboard(activity)
            CacheUtils.setNewMechanic(mechanic)
            navigateToNextFragment()
        } else {
            // Lenient path: no toasts and no early returns. Each field is copied only when it
            // holds a real answer, so an empty group or a placeholder spinner never overwrites an
            // answer that was cached earlier.
            AppUtils.hideKeyboard(activity)

            if (exclusiveBulletMechanic.isNotEmpty()) {
                mechanic.exclusiveBulletMechanic = exclusiveBulletMechanic
            }

            // Same placeholder rule as the strict path: the R.string.select entry in any case is
            // treated as no answer.
            if (experience.isNotEmpty() && !experience.equals(getString(R.string.select), ignoreCase = true)) {
                mechanic.experience = experience
            }

            if (bikeServicingPerDay.isNotEmpty() && !bikeServicingPerDay.equals(getString(R.string.select), ignoreCase = true)) {
                mechanic.bikeServicingPerDay = bikeServicingPerDay
            }

            if (spareStock.isNotEmpty()) {
                mechanic.spareStock = spareStock
            }

            if (uceBike.isNotEmpty()) {
                mechanic.uceBike = uceBike
            }

            if (uceTraining.isNotEmpty()) {
                mechanic.uceTraining = uceTraining
            }

            if (monthlyOil.isNotEmpty() && !monthlyOil.equals(getString(R.string.select), ignoreCase = true)) {
                mechanic.monthlyOil = monthlyOil
            }

            if (mechanicType.isNotEmpty() && !mechanicType.equals(getString(R.string.select), ignoreCase = true)) {
                mechanic.mechanicType = mechanicType
            }

            // The mechanic is stored on every back press, even when no field changed.
            CacheUtils.setNewMechanic(mechanic)
        }
    }

    //NAVIGATE TO THE NEXT FRAGMENT
    private fun navigateToNextFragment() {
        val registrationActivity = activity as MechanicRegistrationActivity
        // PhotoUploadFragment is handed to the addFragment extension together with the
        // R.id.container id, this fragment and the value 4.
        registrationActivity.addFragment(PhotoUploadFragment(), R.id.container, this, 4)
    }
}
