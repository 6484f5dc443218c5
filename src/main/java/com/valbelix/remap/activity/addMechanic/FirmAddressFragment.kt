/*
 * Collects the firm's address for a new mechanic and keeps it in CacheUtils.newRetailer, along
 * with the chosen state and district indexes and their lists. The text fields and spinners are
 * restored from that cache, and the state list is fetched through RestAPI when nothing is cached.
 * Picking a different state triggers a district fetch. Next checks the fields in a fixed order,
 * reads a GPS fix and a reverse-geocoded address, then adds OutletInfoFragment. The host's back
 * event saves whatever is non-empty without any checks.
 */
package com.valbelix.remap.activity.addMechanic

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.valbelix.loyaltylibrary.modal.kotlin.CityMaster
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

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirmAddressFragment : Fragment(), OnBackEvent {
    private var mContext: Context? = null

    /**
     * Must run after the view exists, because setUI and onClicks use view!!. setUI restores the
     * spinner selections before onClicks attaches the listeners. The cast throws unless the host
     * is AddMechanicActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tv = (activity as AddMechanicActivity).findViewById<TextView>(R.id.tvTitle)
        tv.text = this.getString(R.string.firm_address)
        setUI()
        onClicks()
    }

    /**
     * Registers this fragment as the activity's backClick, which is how
     * onBackClickedAddressFragment gets called.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (activity as AddMechanicActivity).backClick = this
        this.mContext = context
    }

    /**
     * Passing false takes the save-only branch, so going back never shows a toast and never
     * blocks.
     */
    override fun onBackClickedAddressFragment() {
        validateInfo(false)
    }

    /**
     * The text fields are filled from newRetailer. The spinners are then set from the cached
     * lists, or a state fetch starts when the state cache is empty.
     */
    private fun setUI() {

        val newRetailer = CacheUtils.newRetailer
        val etRetFirmAddress = view!!.findViewById<EditText>(R.id.etRetFirmAddress)
        AppUtils.checkNullAndSetEditText(etRetFirmAddress, newRetailer.retFirmAddress, "")
        val etRetFirmLandmark = view!!.findViewById<EditText>(R.id.etRetFirmLandmark)
        AppUtils.checkNullAndSetEditText(etRetFirmLandmark, newRetailer.retFirmLandmark, "")
        val etRetFirmPinCode = view!!.findViewById<EditText>(R.id.etRetFirmPinCode)
        AppUtils.checkNullAndSetEditText(etRetFirmPinCode, newRetailer.retFirmPincode, "")
        val etRetFirmTehsil = view!!.findViewById<EditText>(R.id.etRetFirmTehsil)
        AppUtils.checkNullAndSetEditText(etRetFirmTehsil, newRetailer.retFirmTehsil, "")

        // Placeholder-only adapters are set first, so each spinner always has a selected item.
        // validateInfo and the listeners cast selectedItem, so they need one.
        setStatesSpinner(CacheUtils.getFirstState(context!!))
        setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))

        val states = CacheUtils.getStates()
        val districts = CacheUtils.getDistricts()
        if (states.isEmpty()) {
            getStates()
        } else {
            setStatesSpinner(states)
            // The saved indexes point into the cached lists, where index 0 is the placeholder. A
            // new adapter starts at index 0, so the saved selection must be applied again.
            val statePosition = CacheUtils.statePosition
            view!!.findViewById<Spinner>(R.id.spRetFirmState).setSelection(statePosition)

            // The district list is restored only when a state list was cached too.
            if (!districts.isEmpty()) {
                setDistrictsToSpinner(districts)
                val districtPosition = CacheUtils.districtPosition
                view!!.findViewById<Spinner>(R.id.spRetFirmDistrict)
                        .setSelection(districtPosition)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_firm_address, container, false)
    }

    private fun onClicks() {
        view!!.findViewById<Button>(R.id.btnNext)
                .setOnClickListener { validateInfo(true) }

        // Because setUI restored the saved index, the first callback after the listener is
        // attached usually repeats CacheUtils.statePosition and does nothing, so cached districts
        // are kept. Example: with statePosition 3, a callback at pos 3 is ignored. Picking pos 5
        // stores 5, resets the district index to 0 and fetches districts for item 5's id.
        view!!.findViewById<Spinner>(R.id.spRetFirmState)
                .onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?, pos: Int, id: Long) {
                // The cast runs before the position check, so the placeholder at index 0 must also
                // be a StateMaster.
                val stateMaster = parent?.selectedItem as StateMaster
                if (pos != 0) {
                    if (pos != CacheUtils.statePosition) {
                        CacheUtils.statePosition = pos
                        // The district list is about to be replaced, so the old list and index no
                        // longer apply; they stay placeholder-only if no new list arrives.
                        CacheUtils.districtPosition = 0
                        processDistrictMasters(null)
                        getDistricts(stateMaster.id)
                    }
                } else {
                    // Going back to the placeholder state resets the district index, the cached
                    // cities and the district spinner to placeholder-only. The cached district
                    // list is not replaced here.
                    CacheUtils.statePosition = pos
                    CacheUtils.districtPosition = 0
                    CacheUtils.setCities(CacheUtils.getFirstCity(context!!))
                    setDistrictsToSpinner(CacheUtils.getFirstDistrict(context!!))
                }
            }
        }

        // Both branches store pos, so the net effect is only that districtPosition follows the
        // spinner.
        view!!.findViewById<Spinner>(R.id.spRetFirmDistrict)
                .onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?, pos: Int, id: Long) {
                val districtMaster = parent?.selectedItem as DistrictMaster
                if (pos != 0) {
                    if (pos != CacheUtils.districtPosition) {
                        CacheUtils.districtPosition = pos
                    }
                } else {
                    CacheUtils.districtPosition = pos
                }
            }
        }
    }

    /**
     * Each fetch calls showProgress and pairs it with stopProgress in both of its callbacks.
     */
    private fun showProgress() {
        ProgressUtil.show(context!!)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    /**
     * When isClickNext is true, the checks run in this order: address, state, district, tehsil,
     * pin code. The first failure shows a toast and returns, but each value that already passed
     * stays written to newRetailer. For example, a filled address with no state still saves the
     * address.
     */
    private fun validateInfo(isClickNext: Boolean) {
        val newRetailer = CacheUtils.newRetailer
        val firmAddress = view!!.findViewById<EditText>(R.id.etRetFirmAddress).text.toString().trim()
        val landmark = view!!.findViewById<EditText>(R.id.etRetFirmLandmark).text.toString().trim()
        val tehsil = view!!.findViewById<EditText>(R.id.etRetFirmTehsil).text.toString().trim()
        val firmPinCode = view!!.findViewById<EditText>(R.id.etRetFirmPinCode).text.toString().trim()

        if (isClickNext) {
            // The placeholder is detected by its name matching R.string.select, not by its
            // position.
            val selectedDistrict = view!!.findViewById<Spinner>(R.id.spRetFirmDistrict).selectedItem as DistrictMaster
            val selectedState = view!!.findViewById<Spinner>(R.id.spRetFirmState).selectedItem as StateMaster

            if (firmAddress.isEmpty()) {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_address))
                return
            } else {
                newRetailer.retFirmAddress = firmAddress
            }

            // Landmark is optional; when it is left empty, any earlier value on newRetailer is
            // kept.
            if (landmark.isNotEmpty()) {
                newRetailer.retFirmLandmark = landmark
            }

            if (selectedState.name == context!!.getString(R.string.select)) {
                AppUtils.showToast(context!!, context!!.getString(R.string.select_state))
                return
            } else {
                newRetailer.retFirmStateName = selectedState.name
                newRetailer.retFirmStateId = selectedState.id.toString()
            }

            if (selectedDistrict.name == context!!.getString(R.string.select)) {
                AppUtils.showToast(context!!, context!!.getString(R.string.select_district))
                return
            } else {
                newRetailer.retFirmDistrictName = selectedDistrict.name
                newRetailer.retFirmDistrictId = selectedDistrict.id.toString()
            }

            if (tehsil.isEmpty()) {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_tehsil))
                return
            } else {
                newRetailer.retFirmTehsil = tehsil
            }

            if (firmPinCode.isEmpty()) {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_pincode))
                return
            } else {
                // The pin code is stored only after AppUtils.isValidPinCode accepts it; an invalid
                // code leaves the earlier stored value.
                if (!AppUtils.isValidPinCode(firmPinCode)) {
                    AppUtils.showToast(context!!, context!!.getString(R.string.enter_valid_pincode))
                    return
                }
                newRetailer.retFirmPincode = firmPinCode
            }

            // When location is off, the method stops after asking the user to enable it. Nothing
            // retries, so the user has to press Next again.
            val gpsTracker = GPSTracker(activity!!)
            if (!gpsTracker.canGetLocation()) {
                requestLocationService()
                return
            }
            val latitude = gpsTracker.latitude
            val longitude = gpsTracker.longitude
            newRetailer.retShopLat = latitude.toString()
            newRetailer.retShopLng = longitude.toString()
            // If no address resolves, the step ends here with a message, without navigating. The
            // coordinates set above stay on newRetailer.
            val address = gpsTracker.getAddress(activity!!, latitude, longitude)
                    ?: return AppUtils.showToast(context!!, context!!.getString(R.string.invalid_location))
            // A null or empty joined address leaves retShopAddress as it was. Example: "Main Rd,
            // null, Pune" becomes "Main Rd, , Pune". The replace removes every occurrence of the
            // text "null", even inside a word.
            val stringAddress = address.joinAddress
            if (stringAddress != null && stringAddress.isNotEmpty()) {
                // drop "null" pieces left over from missing address parts
                var addressText = stringAddress
                if (addressText.contains("null")) {
                    addressText = addressText.replace("null", "")
                }
                newRetailer.retShopAddress = addressText
            }
            AppUtils.hideKeyboard(activity!!)
            // The same newRetailer object is also stored as addRetailerData before moving on.
            CacheUtils.addRetailerData = newRetailer
            navigateToNextFragment()
        } else {
            // This save-only path copies just the non-empty fields. Clearing a field therefore
            // never erases a stored value, and the spinners are not read at all.
            AppUtils.hideKeyboard(activity!!)
            if (firmAddress.isNotEmpty()) {
                newRetailer.retFirmAddress = firmAddress
            }

            if (landmark.isNotEmpty()) {
                newRetailer.retFirmLandmark = landmark
            }

            if (firmPinCode.isNotEmpty()) {
                newRetailer.retFirmPincode = firmPinCode
            }

            if (tehsil.isNotEmpty()) {
                newRetailer.retFirmTehsil = tehsil
            }

            CacheUtils.addRetailerData = newRetailer
        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; only Enable, which opens the system
     * location settings, or Cancel closes it.
     */
    private fun requestLocationService() {
        AlertDialog.Builder(context)
                .setMessage(context!!.getString(R.string.location_is_disabled))
                .setPositiveButton(context!!.getString(R.string.enable)) { _, _ ->
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton(context!!.getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .show()
    }

    /**
     * The last two arguments, this and 3, are passed through unchanged to the addFragment
     * extension.
     */
    private fun navigateToNextFragment() {
        (activity as AddMechanicActivity).addFragment(
                OutletInfoFragment(),
                R.id.content,
                this,
                3)
    }

    /**
     * On failure only the progress indicator stops, so the state spinner keeps its
     * placeholder-only list.
     */
    private fun getStates() {
        showProgress()
        val service = RestAPI.service(CacheUtils.getLoginUser())
        service.getStates().enqueue(object : Callback<List<StateMaster>> {
            override fun onFailure(call: Call<List<StateMaster>>, t: Throwable) {
                stopProgress()
            }

            override fun onResponse(call: Call<List<StateMaster>>, response: Response<List<StateMaster>>) {
                stopProgress()
                // The fragment may have been detached while the call was in flight. Returning here
                // avoids context!! and view!! failing in processStateMasters.
                if (!isAdded) return
                processStateMasters(response.body())
            }
        })
    }

    /**
     * id!! throws when the selected state has no id, before any request is sent.
     */
    private fun getDistricts(id: Long?) {
        showProgress()
        val service = RestAPI.service(CacheUtils.getLoginUser())
        service.getDistricts(id!!).enqueue(object : Callback<List<DistrictMaster>> {
            override fun onFailure(call: Call<List<DistrictMaster>>, t: Throwable) {
                stopProgress()
            }

            override fun onResponse(call: Call<List<DistrictMaster>>, response: Response<List<DistrictMaster>>) {
                stopProgress()
                if (!isAdded) return
                processDistrictMasters(response.body())
            }
        })
    }

    /**
     * The list always starts with the placeholder. A null or empty body is not cached, so later
     * setUI calls fetch again.
     */
    private fun processStateMasters(body: List<StateMaster>?) {
        // getFirstState returns a list holding only the placeholder, and the fetched states are
        // appended after it. This keeps the placeholder at index 0 and the real states from index
        // 1.
        val arrayList = CacheUtils.getFirstState(context!!)
        if (body != null && body.isNotEmpty()) {
            arrayList.addAll(body)
            CacheUtils.setStates(arrayList)
        }
        setStatesSpinner(arrayList)
    }

    /**
     * Unlike states, the result is cached even when it holds only the placeholder. Calling this
     * with null therefore clears both the cached districts and the district spinner.
     */
    private fun processDistrictMasters(body: List<DistrictMaster>?) {
        val arrayList = CacheUtils.getFirstDistrict(context!!)
        if (body != null && body.isNotEmpty()) {
            arrayList.addAll(body)
        }
        CacheUtils.setDistricts(arrayList)
        setDistrictsToSpinner(arrayList)
    }

    /**
     * Builds the same placeholder-first list for cities and only caches it; no city spinner is
     * updated here.
     */
    private fun processCityMaster(body: List<CityMaster>?) {
        val arrayList = CacheUtils.getFirstCity(context!!)
        if (body != null && body.isNotEmpty()) {
            arrayList.addAll(body)
        }
        CacheUtils.setCities(arrayList)
    }

    /**
     * Setting a new adapter moves the spinner back to index 0, so callers must reapply any saved
     * selection afterwards.
     */
    private fun setStatesSpinner(stateMasterArrayList: ArrayList<StateMaster>) {
        view!!.findViewById<Spinner>(R.id.spRetFirmState).adapter = CustomSpinner(activity!!, android.R.layout.simple_list_item_1, stateMasterArrayList.toTypedArray(), "state")
    }

    private fun setDistrictsToSpinner(districtMasterArrayList: ArrayList<DistrictMaster>) {
        view!!.findViewById<Spinner>(R.id.spRetFirmDistrict).adapter = CustomSpinner(activity!!, android.R.layout.simple_list_item_1, districtMasterArrayList.toTypedArray(), "name")
    }
}
