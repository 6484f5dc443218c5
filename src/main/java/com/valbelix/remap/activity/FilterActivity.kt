/*
 * Lets the logged-in user narrow a filter to one person in a four-level hierarchy (RO, AO, APM,
 * DIS) and hands that choice back to the screen that started it. onCreate reads the stored user,
 * then loadUsers fills all four spinners with the CacheUtils list and fetches the level just below
 * the user's own type. Picking an entry in one spinner fetches the next level through getUsers,
 * and its response flows through processList into setToSpinner, which picks the spinner by
 * userType. The search button takes the deepest real selection and returns it through
 * redirectToBackScreen.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import butterknife.ButterKnife
import com.valbelix.loyaltylibrary.modal.kotlin.FilterReq
import com.valbelix.loyaltylibrary.modal.kotlin.User
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.CustomSpinner
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.SpinnerUtils
import io.paperdb.Paper
import kotlinx.android.synthetic.main.activity_filter.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FilterActivity : BaseActivity() {


    /**
     * Set in onCreate before loadUsers and onClicks run, since both read its id and userType.
     */
    lateinit var loginUser: User

    override fun getChild(): Activity {
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        ButterKnife.bind(this)
        loginUser = Paper.book().read<User>("user")
        val toolbar  =findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        loadUsers()
        onClicks()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts by giving every spinner the CacheUtils list, so lower levels show no real users until
     * a fetch fills them.
     */
    private fun loadUsers() {
        val usersList = CacheUtils.getFirstUser(this)
        setToSpinner(usersList, "RO")
        setToSpinner(usersList, "AO")
        setToSpinner(usersList, "APM")
        setToSpinner(usersList, "DIS")
        // Each FilterReq names the parent user (id and type) and, in userType, the level to load;
        // here the parent is the logged-in user.
        val filterReq = FilterReq()
        filterReq.apply {
            loginUserId = loginUser.id
            loginUserType = loginUser.userType
        }
        // HO loads RO users into the zone spinner. RO shows its own name instead of the zone
        // spinner and loads AO. AO shows its own name instead of the ASM spinner, hides the zone
        // row and loads APM. Any other type only keeps the base lists and sends no request.
        when (loginUser.userType) {
            "HO" -> {
                filterReq.userType = "RO"
                getUsers(filterReq)
            }
            "RO" -> {
                spZone.visibility = View.GONE
                tvZone.visibility = View.VISIBLE
                tvZone.text = loginUser.name
                filterReq.userType = "AO"
                getUsers(filterReq)
            }
            "AO" -> {
                spASM.visibility = View.GONE
                tvASM.visibility = View.VISIBLE
                tvASM.text = loginUser.name
                llZone.visibility = View.GONE
                filterReq.userType = "APM"
                getUsers(filterReq)
            }
        }

    }

    /**
     * Shows the progress indicator and sends the request asynchronously; both callbacks stop the
     * indicator first. A failed call shows an error toast and an empty list shows a no-users
     * toast. A null body, which Retrofit gives for non-2xx responses, ends with no message.
     */
    private fun getUsers(filterReq: FilterReq) {
        ProgressUtil.show(this)
        RestAPI.service(loginUser).loadUsers(filterReq).enqueue(object : Callback<List<User>> {
            override fun onFailure(call: Call<List<User>>, t: Throwable) {
                ProgressUtil.stop()
                AppUtils.showToast(getChild(), getString(R.string.error_problem_occured))
            }

            override fun onResponse(call: Call<List<User>>, response: Response<List<User>>) {
                ProgressUtil.stop()
                // Only a non-empty body reaches processList, so a spinner is never replaced by the
                // base list alone from this path.
                response.body()?.let {
                    if (!it.isEmpty()) {
                        processList(it, filterReq)
                    } else {
                        AppUtils.showToast(getChild(), getString(R.string.no_users))
                    }
                }

            }
        });
    }

    /**
     * Gets a fresh CacheUtils list and appends the server users after its entries, so those
     * entries keep the first positions. The non-null assertion holds because every getUsers call
     * in this class sets userType first.
     */
    private fun processList(body: List<User>, filterReq: FilterReq) {
        val usersList = CacheUtils.getFirstUser(this)
        usersList.addAll(body)
        setToSpinner(usersList, filterReq.userType!!)
    }

    /**
     * Chooses the spinner by userType: RO goes to zone, AO to ASM, APM to area manager and DIS to
     * distributor; any other value changes nothing. Each call builds a new adapter from the given
     * list.
     */
    private fun setToSpinner(users: List<User>, userType: String) {
        when (userType) {
            "RO" -> spZone.adapter = CustomSpinner(this, android.R.layout.simple_list_item_1, users.toTypedArray(), "users")
            "AO" -> spASM.adapter = CustomSpinner(this, android.R.layout.simple_list_item_1, users.toTypedArray(), "users")
            "APM" -> spAreaManager.adapter = CustomSpinner(this, android.R.layout.simple_list_item_1, users.toTypedArray(), "users")
            "DIS" -> spDistributor.adapter = CustomSpinner(this, android.R.layout.simple_list_item_1, users.toTypedArray(), "users")
        }
    }


    /**
     * usersList is fetched once and shared by the three listeners below, which use it only to
     * reset lower spinners.
     */
    private fun onClicks() {
        val usersList = CacheUtils.getFirstUser(this)
        spZone?.let {
            spZone.onItemSelectedListener = object : SpinnerUtils() {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // An entry whose name equals the select string counts as no choice; every
                    // other entry is treated as a real user.
                    val user = parent?.selectedItem as User
                    // For example, picking zone user Z sends a request with Z's id and type and
                    // userType AO, filling the ASM spinner. Picking the select entry resets ASM,
                    // area manager and distributor to the base list, so no stale lower choice
                    // survives.
                    if (user.name != getString(R.string.select)) {
                        val filterReq = FilterReq()
                        filterReq.apply {
                            loginUserId = user.id
                            loginUserType = user.userType
                            userType = "AO"
                        }
                        getUsers(filterReq)
                    } else {
                        setToSpinner(usersList, "AO")
                        setToSpinner(usersList, "APM")
                        setToSpinner(usersList, "DIS")
                    }
                }
            }
        }
        spASM?.let {
            spASM.onItemSelectedListener = object : SpinnerUtils() {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val user = parent?.selectedItem as User
                    // Same cascade one level down: a real ASM choice loads APM users, and the
                    // select entry resets area manager and distributor.
                    if (user.name != getString(R.string.select)) {
                        val filterReq = FilterReq()
                        filterReq.apply {
                            loginUserId = user.id
                            loginUserType = user.userType
                            userType = "APM"
                        }
                        getUsers(filterReq)
                    } else {
                        setToSpinner(usersList, "APM")
                        setToSpinner(usersList, "DIS")
                    }
                }
            }
        }
        spAreaManager?.let {
            spAreaManager.onItemSelectedListener = object : SpinnerUtils() {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    val user = parent?.selectedItem as User
                    // A real area-manager choice loads DIS users into the distributor spinner; the
                    // select entry resets only the distributor.
                    if (user.name != getString(R.string.select)) {
                        val filterReq = FilterReq()
                        filterReq.apply {
                            loginUserId = user.id
                            loginUserType = user.userType
                            userType = "DIS"
                        }
                        getUsers(filterReq)
                    } else {
                        setToSpinner(usersList, "DIS")
                    }
                }
            }
        }


        // Checks the spinners from deepest to shallowest and returns the first real selection. For
        // example, if HO picks zone Z and ASM A but leaves the last two on select, A is returned.
        // With no real choice, the logged-in user is returned. RO and AO skip the zone spinner,
        // and other user types return nothing.
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                when (loginUser.userType) {
                    "HO" -> {
                        var user = spDistributor.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spAreaManager.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spASM.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spZone.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        redirectToBackScreen(loginUser)
                    }
                    "RO" -> {
                        var user = spDistributor.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spAreaManager.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spASM.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        redirectToBackScreen(loginUser)
                    }
                    "AO" -> {
                        var user = spDistributor.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spAreaManager.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        user = spASM.selectedItem as User
                        if (!user.name.equals(getString(R.string.select))) {
                            redirectToBackScreen(user)
                            return
                        }
                        redirectToBackScreen(loginUser)
                    }
                }
            }
        });
    }

    /**
     * Returns only the chosen user's id and type, under the FILTER extra with result code 1, then
     * closes this screen, so the caller receives the result in its activity-result handling.
     */
    private fun redirectToBackScreen(user: User) {
        val filterReq = FilterReq()
        filterReq.apply {
            loginUserId = user.id
            loginUserType = user.userType
        }
        var intent = Intent()
        intent.putExtra("FILTER", filterReq)
        setResult(1, intent)
        finish()
    }
}
