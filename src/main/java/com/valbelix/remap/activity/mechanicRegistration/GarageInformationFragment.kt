/*
 * Collects a garage's address, landmark, state, district, city and pin code during mechanic
 * registration, restoring and saving them through the cached new-mechanic record in CacheUtils.
 * setUI fills the fields and spinners from the cache and fetches states from the server only when
 * none are cached. Picking a state fetches its districts, and both spinner listeners store their
 * positions in the cache. The activity reaches inGarageFragment through backClick, which saves
 * entries without checks, while Next checks every field in turn before moving to the store details
 * step. Each network callback stops the progress indicator first, then returns if the fragment is
 * no longer added.
 */
package com.valbelix.remap.activity.mechanicRegistration

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner

import com.valbelix.loyaltylibrary.modal.kotlin.DistrictMaster
import com.valbelix.loyaltylibrary.modal.kotlin.StateMaster
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.CustomSpinner
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GarageInformationFragment : Fragment(), BackStackHandler {
    private var mContext: Context? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_garage_information, container, false)

    override fun onAttach(context: Context) {
        // Registers this fragment as the activity's backClick handler so the activity can reach
        // inGarageFragment; the cast requires the host to be MechanicRegistrationActivity.
        super.onAttach(context)
        (activity as MechanicRegistrationActivity).backClick = this
        mContext = context
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setUI installs adapters and restores selections before onClicks attaches the listeners.
        setUI()
        onClicks()
    }

    // Keeps whatever has been entered, without validating, when leaving this screen
    override fun inGarageFragment() {
        validateInfo(false)
    }

    private fun setUI() {
        // Any null field falls back to an empty string through checkNullAndSetEditText.
        val newMechanic = CacheUtils.getNewMechanic()
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etAddress),
            newMechanic.garageAddress, "")
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etLandMark),
            newMechanic.garageLandmark, "")
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etCity),
            newMechanic.garageCity, "")
        AppUtils.checkNullAndSetEditText(view!!.findViewById(R.id.etPinCode),
            newMechanic.garagePinCode, "")
        // Placeholder-only lists are set first, so both spinners always have an item at position 0
        // and the selectedItem casts in validateInfo find an entry even before any data arrives.
        setStatesSpinner(CacheUtils.getFirstState(context!!))
        setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))
        val stateMasterList = CacheUtils.getStates()
        // The states are shared with the residence step; the garage's districts and positions are
        // kept in the R set, so neither step shows or clears the other's choice.
        val districtMasterList = CacheUtils.getRDistricts()
        // States are fetched only when none are cached. Cached districts are restored only
        // together with cached states, and the stored positions are selected again.
        if (stateMasterList.isEmpty()) {
            getStates()
        } else {
            setStatesSpinner(stateMasterList)
            // The stored position is assumed to lie inside the cached state list.
            view!!.findViewById<Spinner>(R.id.spState).setSelection(CacheUtils.getRStatePosition())
            if (districtMasterList.isNotEmpty()) {
                setDistrictsToSpinner(districtMasterList)
                view!!.findViewById<Spinner>(R.id.spDistrict).setSelection(CacheUtils.getRDistrictPosition())
            }
        }
    }

    private fun onClicks() {
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener { validateInfo(true) }
        view!!.findViewById<Spinner>(R.id.spState).onItemSelectedListener =
            object : SpinnerUtils() {
                override fun onItemSelected(adapterView: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long) {
                    val stateMaster = adapterView?.selectedItem as StateMaster
                    // Position 0 is the placeholder entry. Choosing it resets the district
                    // position and cities and leaves only the district placeholder, so no stale
                    // district stays selectable. Any other new state also clears the district list
                    // at once, and the response fills it.
                    if (position == 0) {
                        CacheUtils.setRStatePosition(position)
                        CacheUtils.setRDistrictPosition(0)
                        // Resets the cached cities to the placeholder-only list as well.
                        CacheUtils.setCities(CacheUtils.getFirstCity(context!!))
                        setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))
                    } else if (position != CacheUtils.getRStatePosition()) {
                        CacheUtils.setRStatePosition(position)
                        CacheUtils.setRDistrictPosition(0)
                        // Caches and shows a placeholder-only district list until getDistricts
                        // answers.
                        processDistrictMasters(null)
                        getDistricts(stateMaster.id)
                    }
                }
            }
        view!!.findViewById<Spinner>(R.id.spDistrict).onItemSelectedListener =
            object : SpinnerUtils() {
                override fun onItemSelected(adapterView: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long) {
                    val districtMaster = adapterView?.selectedItem as DistrictMaster
                    // Both branches store the position, so choosing the placeholder records 0 as
                    // well.
                    if (position == 0) {
                        CacheUtils.setRDistrictPosition(position)
                    } else if (position != CacheUtils.getRDistrictPosition()) {
                        CacheUtils.setRDistrictPosition(position)
                    }
                }
            }
    }

    /**
     * Each request pairs this with stopProgress in both its success and failure callbacks.
     */
    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    /**
     * With goToNext true, checks run in the order address, landmark, state, district, city, pin
     * code; the first failure shows a toast and returns. setNewMechanic and navigation are reached
     * only after every check passes. With goToNext false, nothing is checked.
     */
    private fun validateInfo(goToNext: Boolean) {
        val newMechanic = CacheUtils.getNewMechanic()
        val address = view!!.findViewById<EditText>(R.id.etAddress)
            .text!!
            .toString()
            .trim()
        val landMark = view!!.findViewById<EditText>(R.id.etLandMark)
            .text!!
            .toString()
            .trim()
        val spinnerState = view!!.findViewById<Spinner>(R.id.spState)
        val stateMaster = spinnerState.selectedItem as StateMaster
        val spinnerDistrict = view!!.findViewById<Spinner>(R.id.spDistrict)
        val districtMaster = spinnerDistrict.selectedItem as DistrictMaster
        val city = view!!.findViewById<EditText>(R.id.etCity)
            .text!!
            .toString()
            .trim()
        val pinCode = view!!.findViewById<EditText>(R.id.etPinCode)
            .text!!
            .toString()
            .trim()
        if (goToNext) {
            if (address.isEmpty()) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.enter_address))
                return
            }
            newMechanic.garageAddress = address
            if (landMark.isEmpty()) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.enter_landmark))
                return
            }
            newMechanic.garageLandmark = landMark
            // The placeholder is recognised by its name matching R.string.select, not by its
            // position, so a server entry with that same name would also be rejected.
            if (stateMaster.name == context!!.getString(R.string.select)) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.select_state))
                return
            }
            newMechanic.garageStateName = stateMaster.name
            // The numeric id is stored as text, trimmed.
            newMechanic.garageStateId = stateMaster.id.toString().trim()
            if (districtMaster.name == context!!.getString(R.string.select)) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.select_district))
                return
            }
            newMechanic.garageDistrictName = districtMaster.name
            newMechanic.garageDistrictId = districtMaster.id.toString().trim()
            if (city.isEmpty()) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.enter_city))
                return
            }
            newMechanic.garageCity = city
            if (pinCode.isEmpty()) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.enter_pincode))
                return
            } else if (!AppUtils.isValidPinCode(pinCode)) {
                AppUtils.showToast(context!!,
                    context!!.getString(R.string.enter_valid_pincode))
                return
            }
            newMechanic.garagePinCode = pinCode
            AppUtils.hideKeyboard(activity!!)
            CacheUtils.setNewMechanic(newMechanic)
            navigateToNextFragment()
        } else {
            // Only non-empty text fields overwrite the record, so clearing a field keeps its
            // earlier value. State and district are not written here; their positions are already
            // cached by the spinner listeners.
            AppUtils.hideKeyboard(activity!!)
            if (address.isNotEmpty()) newMechanic.garageAddress = address
            if (landMark.isNotEmpty()) newMechanic.garageLandmark = landMark
            if (city.isNotEmpty()) newMechanic.garageCity = city
            if (pinCode.isNotEmpty()) newMechanic.garagePinCode = pinCode
            CacheUtils.setNewMechanic(newMechanic)
        }
    }

    /**
     * Called only from setUI, when the state cache is empty.
     */
    private fun getStates() {
        showProgress()
        RestAPI.service(CacheUtils.getLoginUser()).getStates()
            .enqueue(object : Callback<List<StateMaster>?> {
                override fun onResponse(call: Call<List<StateMaster>?>,
                                        response: Response<List<StateMaster>?>) {
                    stopProgress()
                    // The indicator is stopped before this check, so it is dismissed even when the
                    // fragment has left; the check keeps the context!! calls below from running
                    // detached.
                    if (!isAdded) return
                    // Retrofit returns a null body for unsuccessful responses. That is reported as
                    // an error, and processStateMasters then shows only the placeholder list.
                    if (response.body() == null) AppUtils.showToast(context!!,
                        context!!.getString(R.string.error_problem_occured))
                    processStateMasters(response.body())
                }

                override fun onFailure(call: Call<List<StateMaster>?>, t: Throwable) {
                    stopProgress()
                    if (!isAdded) return
                    AppUtils.showToast(context!!,
                        context!!.getString(R.string.error_problem_occured))
                }
            })
    }

    /**
     * A null id throws at the !! before any request is made.
     */
    private fun getDistricts(stateLocationId: Long?) {
        showProgress()
        RestAPI.service(CacheUtils.getLoginUser()).getDistricts(stateLocationId!!)
            .enqueue(object : Callback<List<DistrictMaster>?> {
                override fun onResponse(call: Call<List<DistrictMaster>?>,
                                        response: Response<List<DistrictMaster>?>) {
                    stopProgress()
                    if (!isAdded) return
                    // A null body, as from an unsuccessful response, leaves a placeholder-only
                    // list and shows no toast, unlike getStates.
                    processDistrictMasters(response.body())
                }

                override fun onFailure(call: Call<List<DistrictMaster>?>, t: Throwable) {
                    // On failure, the placeholder-only list set when the state was chosen stays in
                    // place.
                    stopProgress()
                    if (!isAdded) return
                    AppUtils.showToast(context!!,
                        context!!.getString(R.string.error_problem_occured))
                }
            })
    }

    /**
     * The placeholder stays at index 0 and server entries follow. For example, 3 states give a
     * list of 4, so position 0 always means "select". Null entries in the response are appended as
     * they are. A placeholder-only list is not cached, so the next visit fetches the states again.
     */
    private fun processStateMasters(stateMasterList: List<StateMaster>?) {
        val stateArrayList = CacheUtils.getFirstState(context!!)
        if (stateMasterList != null && stateMasterList.isNotEmpty()) {
            stateArrayList.addAll(stateMasterList)
            CacheUtils.setStates(stateArrayList)
        }
        setStatesSpinner(stateArrayList)
    }

    /**
     * Builds the placeholder plus the response entries, for example 5 districts give 6 entries.
     * Unlike processStateMasters, the result is cached even when it holds only the placeholder.
     */
    private fun processDistrictMasters(districtMasterList: List<DistrictMaster>?) {
        val districtArrayList = CacheUtils.getFirstDistrict(context!!)
        if (districtMasterList != null && districtMasterList.isNotEmpty()) {
            districtArrayList.addAll(districtMasterList)
        }
        CacheUtils.setRDistricts(districtArrayList)
        setDistrictsToSpinner(districtArrayList)
    }

    private fun setStatesSpinner(stateMasterArrayList: ArrayList<StateMaster>) {
        // Each call installs a new adapter over an array copy of the list, so later changes to the
        // list object do not reach the spinner.
        val adapter = CustomSpinner(activity!!,
            android.R.layout.simple_list_item_1,
            stateMasterArrayList.toTypedArray(),
            "state")
        view!!.findViewById<Spinner>(R.id.spState).adapter = adapter
    }

    private fun setDistrictsToSpinner(districtMasterArrayList: ArrayList<DistrictMaster>) {
        val adapter = CustomSpinner(activity!!,
            android.R.layout.simple_list_item_1,
            districtMasterArrayList.toTypedArray(),
            "name")
        view!!.findViewById<Spinner>(R.id.spDistrict).adapter = adapter
    }

    private fun navigateToNextFragment() {
        // Reached only after validateInfo(true) has saved the record; the addFragment extension
        // places StoreDetailsFragment in R.id.container.
        val registration = activity as MechanicRegistrationActivity
        registration.addFragment(StoreDetailsFragment(), R.id.container, this, 3)
    }
}
