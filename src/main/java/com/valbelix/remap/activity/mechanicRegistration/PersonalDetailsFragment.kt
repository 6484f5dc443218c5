/*
 * Collects a mechanic's personal details for registration, using four chained spinners for the RO,
 * AO, APM and DIS levels. On startup it reads the logged-in user from Paper, fills every spinner
 * with the starting list from CacheUtils.getFirstUser, hides the levels that do not apply and
 * fetches the first level below the user. Picking an entry in one spinner fetches the level under
 * it through getUsers, while picking the select entry resets the lower spinners. On Next,
 * validateInfo checks the fields in a fixed order and copies them onto the cached new mechanic,
 * then the server checks the mobile numbers, and only a "200" status moves on to
 * ResidenceInformationFragment.
 */
package com.valbelix.remap.activity.mechanicRegistration

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.content.Context

import com.valbelix.loyaltylibrary.modal.Status
import com.valbelix.loyaltylibrary.modal.ValidateMobileNumber
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.extensions.addFragment
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.CustomSpinner
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils

import io.paperdb.Paper

import kotlinx.android.synthetic.main.fragment_personal_details.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PersonalDetailsFragment : Fragment() {
    /**
     * Set from Paper's "user" key in onActivityCreated; reading it earlier throws
     * UninitializedPropertyAccessException, and loadUsers, onClicks, validateInfo and getUsers all
     * depend on it.
     */
    lateinit var loginUser: User
    private var mContext: Context? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must come before loadUsers and onClicks, which read loginUser. onActivityCreated runs
        // after onCreateView, so the synthetic view references used below already exist.
        loginUser = Paper.book().read("user")

        loadUsers()
        onClicks()
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View = inflater.inflate(R.layout.fragment_personal_details, container, false)
        return view
    }


    // Hides the hierarchy levels that do not apply to the logged-in user and loads the next level below it.
    private fun loadUsers() {

        // Every spinner starts from the starting list, so all four levels begin with no real
        // choice until a server list arrives.
        val users = CacheUtils.getFirstUser(activity!!)
        setToSpinner(users, "RO")
        setToSpinner(users, "AO")
        setToSpinner(users, "APM")
        setToSpinner(users, "DIS")

        // The login fields describe whose subordinates to fetch, and userType names the level
        // wanted; an AO user, for example, asks for APM entries.
        val filterReq = FilterReq()
        filterReq.loginUserId = loginUser.id
        filterReq.loginUserType = loginUser.userType


        // HO hides nothing and fetches RO. DIS hides all four levels and makes no request. Any
        // other type hides nothing and fetches nothing.
        when (loginUser.userType) {

            "HO" -> {
                filterReq.userType = "RO"
                getUsers(filterReq)
            }

            "RO" -> {
                llZone.visibility = View.GONE
                filterReq.userType = "AO"
                getUsers(filterReq)
            }

            "AO" -> {
                llASM.visibility = View.GONE
                llZone.visibility = View.GONE
                filterReq.userType = "APM"
                getUsers(filterReq)
            }

            "APM" -> {
                llASM.visibility = View.GONE
                llAreaManager.visibility = View.GONE
                llZone.visibility = View.GONE
                filterReq.userType = "DIS"
                getUsers(filterReq)
            }

            "DIS" -> {
                llASM.visibility = View.GONE
                llAreaManager.visibility = View.GONE
                llZone.visibility = View.GONE
                llDistributor.visibility = View.GONE
            }
        }
    }


    private fun onClicks() {

        // This one list is captured by all three listeners and reused whenever they reset lower
        // spinners.
        val users = CacheUtils.getFirstUser(activity!!)

        spZone?.onItemSelectedListener = object : SpinnerUtils() {
            // A real zone becomes the login side of the request, so the server returns the AO
            // entries under that zone. The select entry instead resets the AO, APM and DIS
            // spinners to the starting list.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val user = parent?.selectedItem as User
                if (user.name != getString(R.string.select)) {

                    val filterReq = FilterReq()
                    filterReq.loginUserId = user.id
                    filterReq.loginUserType = user.userType
                    filterReq.userType = "AO"
                    getUsers(filterReq)

                } else {
                    setToSpinner(users, "AO")
                    setToSpinner(users, "APM")
                    setToSpinner(users, "DIS")
                }
            }
        }


        // Same pattern one level down: a chosen ASM loads APM entries, and the select entry resets
        // the APM and DIS spinners.
        spASM?.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val user = parent?.selectedItem as User
                if (user.name != getString(R.string.select)) {

                    val filterReq = FilterReq()
                    filterReq.loginUserId = user.id
                    filterReq.loginUserType = user.userType
                    filterReq.userType = "APM"
                    getUsers(filterReq)

                } else {
                    setToSpinner(users, "APM")
                    setToSpinner(users, "DIS")
                }
            }
        }


        // The distributor spinner has no listener, so its choice is only read later by
        // validateInfo.
        spAreaManager?.onItemSelectedListener = object : SpinnerUtils() {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                val user = parent?.selectedItem as User
                if (user.name != getString(R.string.select)) {

                    val filterReq = FilterReq()
                    filterReq.loginUserId = user.id
                    filterReq.loginUserType = user.userType
                    filterReq.userType = "DIS"
                    getUsers(filterReq)

                } else {
                    setToSpinner(users, "DIS")
                }
            }
        }

        btnNext.setOnClickListener {
            validateInfo()
        }

        ivDob.setOnClickListener {
            // validateInfo reads the date of birth from tvDob's text, and tvDob is handed to
            // AppUtils.getDate here.
            AppUtils.getDate(context!!, tvDob)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    private fun validateInfo() {

        // All four choices are read whatever the login type, but only the level checks below that
        // apply to that type use them.
        val selZone = spZone?.selectedItem as User
        val selectedASM = spASM?.selectedItem as User
        val selectedAreaManager = spAreaManager?.selectedItem as User
        val selectedDistributor = spDistributor?.selectedItem as User
        val name = etName.text.toString().trim()
        val garageName = etGarageName.text.toString().trim()
        val mobileNo1 = etMobileNo1.text.toString().trim()
        val mobileNo2 = etMobileNo2.text.toString().trim()
        val dob = tvDob.text.toString().trim()
        val emailId = etEmailId.text.toString().trim()

        // Inside apply, this is the cached mechanic. Each return leaves validateInfo entirely, so
        // fields set before a failed check stay on the object, but setNewMechanic is never called
        // for it.
        CacheUtils.getNewMechanic().apply {

            // The level checks mirror the hiding in loadUsers: HO must pick a zone, HO and RO an
            // ASM, HO, RO and AO an area manager, and every type except DIS a distributor. An APM
            // user, for example, is checked only for a distributor.
            if (loginUser.userType == "HO") {
                if (selZone.name == getString(R.string.select)) {
                    AppUtils.showToast(
                        context!!,
                        context!!.getString(R.string.select_zone_manager)
                    )
                    return
                } else {
                    this.roName = selZone.name
                    // Ids are stored on the mechanic as trimmed strings.
                    this.roId = selZone.id.toString().trim()
                }
            }

            if (loginUser.userType == "HO" || loginUser.userType == "RO") {
                if (selectedASM.name == getString(R.string.select)) {
                    AppUtils.showToast(context!!, context!!.getString(R.string.select_asm))
                    return
                } else {
                    this.aoName = selectedASM.name
                    this.aoId = selectedASM.id.toString().trim()
                }
            }

            if (loginUser.userType == "HO" || loginUser.userType == "RO" || loginUser.userType == "AO") {
                if (selectedAreaManager.name == getString(R.string.select)) {
                    AppUtils.showToast(context!!, context!!.getString(R.string.select_areaManager))
                    return
                } else {
                    this.apmName = selectedAreaManager.name
                    this.apmId = selectedAreaManager.id.toString().trim()
                }
            }

            if (loginUser.userType == "HO" || loginUser.userType == "RO" || loginUser.userType == "APM" || loginUser.userType == "AO") {
                if (selectedDistributor.name == getString(R.string.select)) {
                    AppUtils.showToast(context!!, context!!.getString(R.string.select_distributor))
                    return
                } else {
                    this.distributorName = selectedDistributor.name
                    this.distributorId = selectedDistributor.id.toString().trim()
                }
            }

            // Inputs were trimmed when read, so a name of only spaces counts as empty.
            if (name == "") {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_mechanic_name))
                return
            } else {
                this.mechanicName = name
            }

            if (garageName == "") {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_garage_name))
                return
            } else {
                this.garageName = garageName
            }

            // An empty first mobile number gives a toast, while a badly formed one gives an inline
            // error on the field. Both cases move focus there.
            if (mobileNo1 == "") {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_mobileNo))
                etMobileNo1.requestFocus()
                return
            } else {

                if (!AppUtils.isValidMobileNo(mobileNo1)) {
                    etMobileNo1.error = context!!.getString(R.string.enter_valid_mobileNo)
                    etMobileNo1.requestFocus()
                    return
                } else {
                    this.mobileNo1 = mobileNo1
                }
            }

            // The second mobile number is optional. If it is given, it must be valid and differ
            // from the first; if it is blank, mobileNo2 on the cached mechanic is not assigned
            // here and keeps any earlier value.
            if (mobileNo2 != "") {
                if (!AppUtils.isValidMobileNo(mobileNo2)) {
                    etMobileNo2.error = context!!.getString(R.string.enter_valid_mobileNo)
                    etMobileNo2.requestFocus()
                    return
                }

                if (mobileNo1 == mobileNo2) {
                    AppUtils.showToast(
                        context!!,
                        context!!.getString(R.string.mobile_no_should_be_different)
                    )
                    return
                } else {
                    this.mobileNo2 = mobileNo2
                }
            }

            if (emailId == "") {
                AppUtils.showToast(context!!, context!!.getString(R.string.enter_email))
                etEmailId.requestFocus()
                return
            } else {

                if (!AppUtils.isValidEmailAddress(emailId)) {
                    etEmailId.error = context!!.getString(R.string.enter_valid_email)
                    etEmailId.requestFocus()
                    return
                } else {
                    this.emailId = emailId
                }
            }


            // Only presence is checked here; the format comes from whatever was written into
            // tvDob.
            if (dob == "") {
                AppUtils.showToast(context!!, context!!.getString(R.string.select_dob))
                return
            } else {
                this.dob = dob
            }

            // The mechanic is saved only after every check passes, and the keyboard is hidden
            // before the network call starts.
            CacheUtils.setNewMechanic(this)
            AppUtils.hideKeyboard(activity!!)
            // mobileNo2 is passed as an empty string when it was left blank.
            validateMobileNo(mobileNo1, mobileNo2)
        }
    }

    private fun validateMobileNo(
        mobileNo1: String,
        mobileNo2: String
    ) {
        val validateMobileNumber = ValidateMobileNumber()
        validateMobileNumber.mobileNo1 = mobileNo1
        validateMobileNumber.mobileNo2 = mobileNo2

        // Both callbacks stop the progress indicator before the isAdded check, so it is dismissed
        // even if the fragment has been detached by then.
        ProgressUtil.show(context!!)
        RestAPI.service(CacheUtils.getLoginUser())
            .validateMobileMechanic(validateMobileNumber)
            .enqueue(object : Callback<Status> {
                override fun onFailure(call: Call<Status>, t: Throwable) {
                    ProgressUtil.stop()
                    // Once detached, context and getString are no longer usable, so the callback
                    // does nothing more.
                    if (!isAdded) return
                    AppUtils.showToast(
                        context!!,
                        getString(R.string.error_problem_occured)
                    )
                }

                override fun onResponse(
                    call: Call<Status>,
                    response: Response<Status>
                ) {
                    ProgressUtil.stop()
                    if (!isAdded) return

                    // Retrofit gives a null body for non-2xx responses, which shows the generic
                    // error. A body whose code is not the string "200" shows the server's message
                    // instead.
                    val status = response.body()
                    if (status != null) {
                        if (status.code == "200") {
                            navigateToNextFragment()
                        } else {
                            AppUtils.showToast(
                                context!!,
                                status.message!!
                            )
                        }
                    } else {
                        AppUtils.showToast(
                            context!!,
                            getString(R.string.error_problem_occured)
                        )
                    }
                }
            })
    }

    /**
     * The fetched list goes into whichever spinner filterReq.userType names. Callers are loadUsers
     * and the three spinner listeners.
     */
    private fun getUsers(filterReq: FilterReq) {
        ProgressUtil.show(activity!!)
        RestAPI.service(loginUser).loadUsers(filterReq).enqueue(object : Callback<List<User>> {
            override fun onFailure(call: Call<List<User>>, t: Throwable) {
                ProgressUtil.stop()
                if (!isAdded) return
                AppUtils.showToast(
                    activity!!,
                    getString(R.string.error_problem_occured)
                )
            }

            override fun onResponse(call: Call<List<User>>, response: Response<List<User>>) {
                ProgressUtil.stop()
                if (!isAdded) return

                // A null body shows nothing. An empty list shows a toast and leaves the target
                // spinner with its previous adapter.
                response.body()?.let {
                    if (it.isNotEmpty()) {
                        processList(it, filterReq)
                    } else {
                        AppUtils.showToast(activity!!, getString(R.string.no_users))
                    }
                }
            }
        })
    }


    private fun processList(serverList: List<User>, filterReq: FilterReq) {

        // The starting list comes first and the server entries follow it. A one-entry starting
        // list plus 3 server users, for example, gives 4 spinner items.
        val users = CacheUtils.getFirstUser(activity!!)
        users.addAll(serverList)

        // Every caller of getUsers sets userType, so the !! holds on these paths.
        setToSpinner(users, filterReq.userType!!)
    }


    private fun setToSpinner(users: List<User>, type: String) {
        // A type not listed here changes no spinner.
        when (type) {

            "RO" -> {
                spZone.adapter =
                    CustomSpinner(activity!!, android.R.layout.simple_list_item_1, users.toTypedArray<Any>(), "users")
            }


            "AO" -> {
                spASM.adapter =
                    CustomSpinner(activity!!, android.R.layout.simple_list_item_1, users.toTypedArray<Any>(), "users")
            }

            "APM" -> {
                spAreaManager.adapter =
                    CustomSpinner(activity!!, android.R.layout.simple_list_item_1, users.toTypedArray<Any>(), "users")
            }

            "DIS" -> {
                spDistributor.adapter =
                    CustomSpinner(activity!!, android.R.layout.simple_list_item_1, users.toTypedArray<Any>(), "users")
            }
        }
    }


    /**
     * This is public so the validation callback can call it. The cast throws ClassCastException if
     * the host activity is not MechanicRegistrationActivity.
     */
    fun navigateToNextFragment() {
        (activity as MechanicRegistrationActivity).addFragment(
            ResidenceInformationFragment(),
            R.id.container,
            this@PersonalDetailsFragment,
            1
        )
    }
}
