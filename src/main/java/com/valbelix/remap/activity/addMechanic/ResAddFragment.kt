/*
 * Runs the residence address step of adding a mechanic. It fills the text fields and the state and
 * district spinners from CacheUtils, fetches state and district lists through RestAPI when they
 * are missing, and writes edits back to the cached retailer. Back presses come here through the
 * activity's backClick and save the fields without checks. The Next button validates the pincode,
 * needs a location fix and a resolved address, then adds FirmAddressFragment. Spinner positions
 * live in CacheUtils and index 0 of each list is the getFirstState or getFirstDistrict entry, so a
 * reopened screen restores the same choices.
 */
package com.valbelix.remap.activity.addMechanic

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import com.valbelix.loyaltylibrary.modal.kotlin.DistrictMaster
import com.valbelix.loyaltylibrary.modal.kotlin.StateMaster
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.CustomSpinner
import com.valbelix.remap.util.GPSTracker
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils

import kotlinx.android.synthetic.main.fragment_res_address.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResAddFragment : Fragment(), OnBackEvent {


    /**
     * Listeners are attached only after setUI has set the adapters and restored the cached
     * selections. A restored position equals the stored one, so the listeners return early for it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolBarTitle = (activity as AddMechanicActivity).findViewById<TextView>(R.id.tvTitle)
        toolBarTitle.text = getString(R.string.residence_address)

        setUI()

        onClicks()

    }


    /**
     * Makes this fragment the activity's back-press target. The cast throws ClassCastException if
     * the host is not AddMechanicActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as AddMechanicActivity).backClick = this
    }

    /**
     * The spinners get their first-entry lists before the cached ones, so item 0 exists even
     * before any fetch. Districts are restored only when states are cached, because a district
     * position only has meaning within the current state's list. If no states are cached,
     * getStates fetches them and the district spinner keeps only its first entry.
     */
    private fun setUI() {

        val currentRetailer = CacheUtils.getNewRetailer()

        AppUtils.checkNullAndSetEditText(etAddress, currentRetailer.retCompleteAddress, "")
        AppUtils.checkNullAndSetEditText(etLandMark, currentRetailer.retLandmark, "")
        AppUtils.checkNullAndSetEditText(etPinCode, currentRetailer.retPincode, "")
        AppUtils.checkNullAndSetEditText(etTehsil, currentRetailer.retTehsil, "")



        setStatesSpinner(CacheUtils.getFirstState(context!!))
       setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))

        val rStates = CacheUtils.getRStates()
        val rDistricts = CacheUtils.getRDistricts()

        if (rStates.isEmpty()) {
            getStates()
        } else {
            setStatesSpinner(rStates)
            val rStatePosition = CacheUtils.getRStatePosition()
            // The stored index must fall inside the cached list; it was recorded against that same
            // list.
            spState.setSelection(rStatePosition)

            if (rDistricts.isNotEmpty()) {
                setDistrictsToSpinner(rDistricts)
                val rDistrictPosition = CacheUtils.getRDistrictPosition()
                spDistrict.setSelection(rDistrictPosition)
            }
        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_res_address, container, false)


    /**
     * A back press keeps whatever was typed, skipping pincode validation, spinner values and
     * location.
     */
    override fun onBackClickedInResAddFragment() {
        validateInfo(false)
    }


    private fun onClicks() {

        btnNext.setOnClickListener {
            validateInfo(true)
        }
        spState.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val stateMaster = parent?.selectedItem as StateMaster

                // Index 0 clears the district choice and shows only the first district entry,
                // without caching a new district list.
                if (position == 0) {
                    CacheUtils.setRStatePosition(position)
                    CacheUtils.setRDistrictPosition(0)
                    setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))
                    return
                }

                // Example: with position 3 stored, a listener call for 3 returns here, keeping the
                // district list and position. Picking 5 stores 5, resets the district position to
                // 0 and fetches districts for that state's id.
                val selectedPosition = CacheUtils.getRStatePosition()
                if (position == selectedPosition) return

                CacheUtils.setRStatePosition(position)
                CacheUtils.setRDistrictPosition(0)
                // Any new state makes the old district list and position invalid. They are reset
                // to the placeholder before the new list arrives, and stay so if it does not.
                processDistrictMasters(null)
                getDistricts(stateMaster.id)

            }
        }

        spDistrict.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val districtMaster = parent?.selectedItem as DistrictMaster
                // As with states, index 0 is stored directly and an unchanged position is ignored.
                if (position == 0) {
                    CacheUtils.setRDistrictPosition(position)
                    return
                }

                val selectedPosition = CacheUtils.getRDistrictPosition()
                if (position == selectedPosition) return

                CacheUtils.setRDistrictPosition(position)
            }
        }


    }


    /**
     * Both paths overwrite cached fields only with non-empty text, so clearing a field never
     * erases a value that was saved before.
     */
    private fun validateInfo(validate: Boolean) {
        val address = etAddress.text.toString().trim()
        val landMark = etLandMark.text.toString().trim()
        val tehsil = etTehsil.text!!.toString().trim()
        val pinCode = etPinCode.text.toString().trim()
        val newRetailer = CacheUtils.getNewRetailer()


        if(validate) {
            val stateMaster = spState.selectedItem as StateMaster
            val districtMaster = spDistrict.selectedItem as DistrictMaster

            if (address.isNotEmpty()) {
                newRetailer.retCompleteAddress = address
            }
            if (landMark.isNotEmpty()) {
                newRetailer.retLandmark = landMark
            }



                // The state is copied only when its name differs from the R.string.select text. A
                // chosen state with a null id throws at the id!! call.
                val stateName = stateMaster.name
                if (stateName != context!!.getString(R.string.select)) {
                    newRetailer.retStateName = stateMaster.name
                    newRetailer.retStateId = stateMaster.id!!.toInt()
                }

                val districtName = districtMaster.name
                if (districtName != context!!.getString(R.string.select)) {
                    newRetailer.retDistrictName = districtMaster.name
                    newRetailer.retDistrictId = districtMaster.id.toString()
                }

            if (tehsil.isNotEmpty()) {
                newRetailer.retTehsil = tehsil
            }



            // The pincode is checked only when one is typed. An invalid one shows a toast and
            // returns before the location step and before setAddRetailerData.
            if (pinCode.isNotEmpty()) {
                if (!AppUtils.isValidPinCode(pinCode)) {
                    AppUtils.showToast(context!!, context!!.getString(R.string.enter_valid_pincode))
                    return
                } else {
                    newRetailer.retPincode = pinCode
                }
            }

            AppUtils.hideKeyboard(activity!!)
            // With location off, the dialog is shown and the method returns; the user must press
            // Next again after enabling it.
            val gpsTracker = GPSTracker(activity!!)
            if (!gpsTracker.canGetLocation()) {
                requestLocationService()
                return
            }

            val latitude = gpsTracker.latitude
            val longitude = gpsTracker.longitude
            newRetailer.retShopLat = latitude.toString()
            newRetailer.retShopLng = longitude.toString()

            // If no address can be resolved, the step ends with a message, without navigating or
            // saving. Lat/lng were set on the cached object only.
            val address = gpsTracker.getAddress(activity!!, latitude, longitude)
                    ?: return AppUtils.showToast(context!!, context!!.getString(R.string.invalid_location))
            // Example: "12 Main Rd, null, Pune" becomes "12 Main Rd, , Pune". Every "null"
            // substring is removed, wherever it appears.
            val joinAddress = address.joinAddress
            if (!joinAddress.isNullOrEmpty()) {
                // Strip literal "null" parts left over from missing address fields
                newRetailer.retShopAddress = if (joinAddress.contains("null")) {
                    joinAddress.replace("null", "")
                } else joinAddress
            }

            // The next fragment is added first, and the cached retailer is stored only after that.
            navigateToNextFragment()
            CacheUtils.setAddRetailerData(newRetailer)
        }else
        {
            // This path stores the pincode without validating it and copies no state or district;
            // only the positions already kept by the listeners remain.
            AppUtils.hideKeyboard(activity!!)

            if (address.isNotEmpty()) {
                newRetailer.retCompleteAddress = address
            }
            if (landMark.isNotEmpty()) {
                newRetailer.retLandmark = landMark
            }

            if (tehsil.isNotEmpty()) {
                newRetailer.retTehsil = tehsil
            }
            if (pinCode.isNotEmpty()) {
                newRetailer.retPincode = pinCode
            }
            CacheUtils.setAddRetailerData(newRetailer)

        }
    }

    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Enable opens the system location
     * settings, and Cancel only closes the dialog.
     */
    private  fun  requestLocationService() {
        AlertDialog.Builder(context)
                .setMessage(context!!.getString(R.string.location_is_disabled))
                .setPositiveButton(context!!.getString(R.string.enable)) { dialogInterface, i -> startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton(context!!.getString(R.string.cancel)) { dialogInterface, i -> dialogInterface.dismiss() }
                .setCancelable(false)
                .show()
    }

    /**
     * Adds FirmAddressFragment into R.id.content of the host activity.
     */
    private  fun  navigateToNextFragment() {
        val fragment = FirmAddressFragment()
        addFragment(activity as AddMechanicActivity, fragment, R.id.content, this, 2)
    }

    /**
     * Progress is stopped in both callbacks. The isAdded check stops a late response from touching
     * views or context after the fragment is detached. On failure nothing is cached, so the next
     * setUI fetches again.
     */
    private  fun  getStates() {
        showProgress()
        val call = RestAPI.service(CacheUtils.getLoginUser()).getStates()
        call.enqueue(object : Callback<List<StateMaster>> {
            override fun onResponse(call: Call<List<StateMaster>>, response: Response<List<StateMaster>>) {
                stopProgress()
                if (!isAdded) return
                processStateMasters(response.body())
            }

            override fun onFailure(call: Call<List<StateMaster>>, t: Throwable) {
                stopProgress()
            }

        })
    }

    /**
     * A null stateId throws before the call. On failure, the first-entry-only list cached by the
     * state listener stays in place.
     */
    private  fun  getDistricts(stateId: Long?) {
        showProgress()
        val call = RestAPI.service(CacheUtils.getLoginUser()).getDistricts(stateId!!)
        call.enqueue(object : Callback<List<DistrictMaster>> {
            override fun onResponse(call: Call<List<DistrictMaster>>, response: Response<List<DistrictMaster>>) {
                stopProgress()
                if (!isAdded) return
                processDistrictMasters(response.body())
            }

            override fun onFailure(call: Call<List<DistrictMaster>>, t: Throwable) {
                stopProgress()
            }

        })
    }

    /**
     * The list always starts with the getFirstState entry, so spinner indices match the positions
     * stored in CacheUtils. A null or empty body is not cached, so setUI fetches again.
     */
    private  fun  processStateMasters(stateMasters: List<StateMaster>?) {
        val states = CacheUtils.getFirstState(context!!)
        if (!stateMasters.isNullOrEmpty()) {
            states.addAll(stateMasters)
            CacheUtils.setRStates(states)
        }
        setStatesSpinner(states)
    }

    /**
     * Unlike states, the district list is cached even when it holds only the first entry. After a
     * failed fetch, setUI restores that short list instead of fetching again.
     */
    private  fun  processDistrictMasters(districtMasters: List<DistrictMaster>?) {
        val districts = CacheUtils.getFirstDistrict(context!!)
        if (!districtMasters.isNullOrEmpty()) {
            districts.addAll(districtMasters)
        }
        CacheUtils.setRDistricts(districts)
        setDistrictsToSpinner(districts)
    }

    /**
     * A new adapter starts at its first item, so callers set the selection after this when a
     * stored position should apply.
     */
    private fun setStatesSpinner(states: ArrayList<StateMaster>) {
        spState.adapter = CustomSpinner(activity!!,android.R.layout.simple_list_item_1, states.toTypedArray(), "state")
    }

    private fun setDistrictsToSpinner(districts: ArrayList<DistrictMaster>) {
        spDistrict.adapter = CustomSpinner(activity!!,android.R.layout.simple_list_item_1, districts.toTypedArray(), "name")
    }

}
