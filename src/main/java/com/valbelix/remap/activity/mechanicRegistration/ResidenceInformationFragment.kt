/*
 * Collects a mechanic's residence details (address, landmark, state, district, city and pin code)
 * during registration, and keeps them in the shared CacheUtils.newMechanic. When the view is ready
 * it restores earlier input and cached state and district lists. It then attaches the Next button
 * and the two spinner listeners. Choosing a state starts a Retrofit call whose result refills the
 * district spinner, and the spinner positions are stored in CacheUtils. Next validates the fields
 * in order before moving on. The activity's back handling calls inResidenceFragment, which saves
 * whatever was typed without validating it.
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

class ResidenceInformationFragment : Fragment(),BackStackHandler {

    private var mContext: Context? = null

    /**
     * This runs after onCreateView, so view!! is non-null from here on. setUI fills the adapters
     * before onClicks attaches the listeners.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUI()
        onClicks()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_residence_information, container, false)
    }

    /**
     * The cast throws ClassCastException under any other host activity. It registers this fragment
     * as backClick so the activity can reach inResidenceFragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = activity as MechanicRegistrationActivity
        activity.backClick = this
        mContext = context
    }

    /**
     * This is the back-navigation path: partial input is kept in the cache, and nothing is checked
     * or shown.
     */
    override fun inResidenceFragment() {
        validateInfo(false)
    }

    /**
     * Each EditText is refilled from newMechanic, with "" as the fallback passed to
     * checkNullAndSetEditText.
     */
    private fun setUI() {
        val newMechanic = CacheUtils.newMechanic
        var editText = view!!.findViewById<EditText>(R.id.etAddress)
        AppUtils.checkNullAndSetEditText(editText,newMechanic.residenceAddress,"")
        editText = view!!.findViewById(R.id.etLandMark)
        AppUtils.checkNullAndSetEditText(editText,newMechanic.residenceLandmark,"")
        editText = view!!.findViewById(R.id.etCity)
        AppUtils.checkNullAndSetEditText(editText,newMechanic.residenceCity,"")
        editText = view!!.findViewById(R.id.etPinCode)
        AppUtils.checkNullAndSetEditText(editText,newMechanic.residencePinCode,"")

        // Placeholder-only adapters go in first, so both spinners have a selectable item before
        // any network result arrives.
        setStatesSpinner(CacheUtils.getFirstState(requireContext()))
        setDistrictsToSpinner(CacheUtils.getFirstDistrict(requireContext()))

        val stateMasters = CacheUtils.states
        val districtMasters = CacheUtils.districts
        // With no cached states, the states are fetched and the districts stay as the placeholder.
        // Cached districts are restored only when cached states exist. The stored positions are
        // selected again, so the listeners see no change.
        if(stateMasters.isEmpty()){
            getStates()
        }else{
            setStatesSpinner(stateMasters)
            // Assigning a new adapter puts the Spinner back at position 0, so the cached positions
            // are applied after the adapters are set.
            view!!.findViewById<Spinner>(R.id.spState).setSelection(CacheUtils.statePosition)
            if(!districtMasters.isEmpty()){
                setDistrictsToSpinner(districtMasters)
                view!!.findViewById<Spinner>(R.id.spDistrict).setSelection(CacheUtils.districtPosition)
            }
        }
    }

    private fun onClicks() {

        val btnNext = view!!.findViewById<Button>(R.id.btnNext)
        btnNext.setOnClickListener { validateInfo(true) }

        var spinner = view!!.findViewById<Spinner>(R.id.spState)!!
        spinner.onItemSelectedListener = object :SpinnerUtils(){
            override fun onItemSelected(parent: AdapterView<*>?,view: View?, position: Int, id: Long) {
                // The cast holds because the state adapter is built only from StateMaster arrays.
                val stateMaster = parent?.selectedItem as StateMaster
                when {
                    // Index 0 is the placeholder. It resets the district spinner to
                    // placeholder-only and resets CacheUtils.cities, but it leaves
                    // CacheUtils.districts as it was.
                    position == 0 -> {
                        CacheUtils.statePosition = position
                        CacheUtils.districtPosition = 0
                        CacheUtils.cities = CacheUtils.getFirstCity(requireContext())
                        setDistrictsToSpinner(CacheUtils.getFirstDistrict(requireContext()))
                    }
                    // Re-selecting the cached position leaves the district list alone. Any other
                    // state clears the district position and list at once, and the response fills
                    // the district adapter when it arrives.
                    position != CacheUtils.statePosition -> {
                        CacheUtils.statePosition = position
                        CacheUtils.districtPosition = 0
                        // The placeholder-only district list is both cached and shown before the
                        // request starts, so a stale district from the previous state can't stay
                        // selected.
                        processDistrictMasters(null)
                        getDistricts(stateMaster.id)
                    }
                }
            }
        }

        spinner = view!!.findViewById(R.id.spDistrict)!!
        spinner.onItemSelectedListener = object :SpinnerUtils(){
            override fun onItemSelected(parent: AdapterView<*>?,view: View?, position: Int, id: Long) {
                val district = parent?.selectedItem as DistrictMaster
                // Both branches store the position, so districtPosition ends up equal to the
                // selection whenever it differs. For example, with a cached 3, choosing 3 again
                // writes nothing, and the value is already 3.
                when {
                    position == 0 -> {
                        CacheUtils.districtPosition = position
                    }
                    position != CacheUtils.districtPosition -> {
                        CacheUtils.districtPosition = position
                    }
                }
            }
        }
    }

    private fun showProgress() {
        ProgressUtil.show(requireContext())
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    /**
     * Every field and both spinner selections are read up front, so both the Next path and the
     * back path see the same snapshot.
     */
    private fun validateInfo(isNext: Boolean) {
        val newMechanic = CacheUtils.newMechanic
        val address = view!!.findViewById<EditText>(R.id.etAddress).text.toString().trim()
        val landMark = view!!.findViewById<EditText>(R.id.etLandMark).text.toString().trim()
        var spinner = view!!.findViewById<Spinner>(R.id.spState)!!
        val stateMaster = spinner.selectedItem as StateMaster
        spinner = view!!.findViewById(R.id.spDistrict)!!
        val districtMaster = spinner.selectedItem as DistrictMaster
        val city = view!!.findViewById<EditText>(R.id.etCity).text.toString().trim()
        val pincode = view!!.findViewById<EditText>(R.id.etPinCode).text.toString().trim()

        // Checks run in screen order, and the first failure shows its toast and returns. Fields
        // that passed earlier are already written. For example, with an address filled in and an
        // empty landmark, residenceAddress is stored, the landmark toast shows, and nothing after
        // it is saved.
        if (isNext) {

            if (address.isEmpty()) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.enter_address))
                return
            } else {
                newMechanic.residenceAddress = address
            }

            if (landMark.isEmpty()) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.enter_landmark))
                return
            } else {
                newMechanic.residenceLandmark = landMark
            }

            // An item whose name equals R.string.select counts as no choice. This matches the
            // placeholder at index 0 of each list.
            if (stateMaster.name == requireContext().getString(R.string.select)) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.select_state))
                return
            } else {
                newMechanic.residenceStateName = stateMaster.name
                newMechanic.residenceStateId = stateMaster.id.toString().trim()
            }

            if (districtMaster.name == requireContext().getString(R.string.select)) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.select_district))
                return
            } else {
                newMechanic.residenceDistrictName = districtMaster.name
                newMechanic.residenceDistrictId = districtMaster.id.toString().trim()
            }

            if (city.isEmpty()) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.enter_city))
                return
            } else {
                newMechanic.residenceCity = city
            }

            if (pincode.isEmpty()) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.enter_pincode))
                return
            } else if (!AppUtils.isValidPinCode(pincode)) {
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.enter_valid_pincode))
                return
            } else {
                newMechanic.residencePinCode = pincode
            }
            // The keyboard is hidden and the mechanic is stored before navigation, so the next
            // fragment reads the updated cache.
            AppUtils.hideKeyboard(requireActivity())
            CacheUtils.newMechanic = newMechanic

            navigateToNextFragment()

        } else {
            // Only non-empty fields overwrite stored values. If the user clears a city that was
            // saved as "Pune", residenceCity stays "Pune". Spinner choices aren't written here;
            // the listeners keep only their positions.
            AppUtils.hideKeyboard(requireActivity())
            if (address.isNotEmpty()) {
                newMechanic.residenceAddress = address
            }
            if (landMark.isNotEmpty()) {
                newMechanic.residenceLandmark = landMark
            }
            if (city.isNotEmpty()) {
                newMechanic.residenceCity = city
            }
            if (pincode.isNotEmpty()) {
                newMechanic.residencePinCode = pincode
            }

            CacheUtils.newMechanic = newMechanic
        }
    }

    private fun getStates() {
        // The progress dialog is stopped in both callbacks before the isAdded check, so it closes
        // even when the fragment has left its activity.
        showProgress()
        val loginUser = CacheUtils.loginUser
        RestAPI.service(loginUser).getStates().enqueue(object : Callback<List<StateMaster>> {
            override fun onResponse(call: Call<List<StateMaster>>, response: Response<List<StateMaster>>) {
                stopProgress()
                // requireContext throws once the fragment is detached, so a late response is
                // dropped here.
                if (!isAdded) return
                val stateMasters = response.body()
                // An error status gives a null body, which is reported as an error.
                if (stateMasters == null) AppUtils.showToast(requireContext(), requireContext().getString(R.string.error_problem_occured))
                processStateMasters(stateMasters)
            }
            override fun onFailure(call: Call<List<StateMaster>>, t: Throwable) {
                stopProgress()
                if (!isAdded) return
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.error_problem_occured))
            }
        })
    }

    private fun getDistricts(id: Long?) {
        showProgress()

        val loginUser = CacheUtils.loginUser
        // The state id must be non-null; id!! throws before the call is made.
        RestAPI.service(loginUser).getDistricts(id!!).enqueue(object : Callback<List<DistrictMaster>> {
            override fun onResponse(call: Call<List<DistrictMaster>>, response: Response<List<DistrictMaster>>) {
                stopProgress()
                if (!isAdded) return
                val districtMasters = response.body()
                // Unlike the states response, a null body gives no toast here. The spinner just
                // shows the placeholder alone.
                processDistrictMasters(districtMasters)
            }

            override fun onFailure(call: Call<List<DistrictMaster>>, t: Throwable) {
                stopProgress()
                if (!isAdded) return
                AppUtils.showToast(requireContext(), requireContext().getString(R.string.error_problem_occured))
            }
        })
    }

    private fun processStateMasters(stateMasters: List<StateMaster>?) {
        // The result always starts with the placeholder at index 0. A null or empty body shows a
        // placeholder-only list and caches nothing, so the next visit fetches the states again.
        val arrayList = CacheUtils.getFirstState(requireContext())

        if (stateMasters != null && !stateMasters.isEmpty()) {
            arrayList.addAll(stateMasters)
            CacheUtils.states = arrayList
        }

        setStatesSpinner(arrayList)
    }

    private fun processDistrictMasters(districtMasters: List<DistrictMaster>?) {
        // The placeholder is index 0 here too. The fetched districts follow it, so a district at
        // response index 0 lands at spinner position 1.
        val arrayList = CacheUtils.getFirstDistrict(requireContext())

        if (districtMasters != null && !districtMasters.isEmpty()) {
            arrayList.addAll(districtMasters)
        }

        // Districts are cached even when only the placeholder is left, which also clears any
        // earlier state's list. States, by contrast, are cached only when the response has items.
        CacheUtils.districts = arrayList

        setDistrictsToSpinner(arrayList)
    }

    private fun setStatesSpinner(stateMasters: ArrayList<StateMaster>) {
        val spinner = view!!.findViewById<Spinner>(R.id.spState)!!
        // A new CustomSpinner replaces the adapter on every call. The states adapter gets "state"
        // as its last argument, while the districts adapter gets "name".
        val customSpinner = CustomSpinner(requireActivity(), android.R.layout.simple_list_item_1, stateMasters.toTypedArray(), "state")
        spinner.adapter = customSpinner
    }

    private fun setDistrictsToSpinner(districtMasters: ArrayList<DistrictMaster>) {
        val spinner = view!!.findViewById<Spinner>(R.id.spDistrict)!!
        val customSpinner = CustomSpinner(requireActivity(), android.R.layout.simple_list_item_1, districtMasters.toTypedArray(), "name")
        spinner.adapter = customSpinner
    }

    private fun navigateToNextFragment() {
        val activity = activity as MechanicRegistrationActivity
        // The residence data is already in CacheUtils by the time this runs. The next fragment is
        // added into R.id.container, with this fragment and 2 passed to the addFragment extension.
        activity.addFragment(GarageInformationFragment(), R.id.container, this, 2)
    }
}
