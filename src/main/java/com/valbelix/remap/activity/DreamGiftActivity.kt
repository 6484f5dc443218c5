/*
 * Lets a logged-in user pick one dream gift product, view its point figures and submit that choice
 * to the server. A non-cancellable notice must be accepted before the product list is requested;
 * the list then fills a spinner, each selection triggers a point-details request whose fields fill
 * the text views, and the submit button sends the stored selectedProductCode. Every network call
 * shows the shared progress indicator first and stops it in both callbacks. Server values of null,
 * empty or the text "null" are shown as N/A.
 */
package com.valbelix.remap.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftPointDetails
import com.valbelix.loyaltylibrary.modal.kotlin.DreamGiftProduct
import com.valbelix.loyaltylibrary.server.RestAPI
import com.valbelix.remap.R
import com.valbelix.remap.util.CacheUtils
import com.valbelix.remap.util.CustomSpinner
import com.valbelix.remap.util.ProgressUtil
import com.valbelix.remap.util.ToastUtil
import kotlinx.android.synthetic.main.activity_dream_gift.*
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.roundToInt

class DreamGiftActivity : BaseActivity() {
    override fun getChild(): Activity {
        return this
    }

    /**
     * Holds the code chosen in the spinner; the placeholder entry resets it to empty, which blocks
     * submission in processDreamGift.
     */
    var selectedProductCode: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dream_gift)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.lbl_dream_gift)

        // The product list is only loaded from the OK button, so nothing reaches the spinner until
        // the user acknowledges the one-time notice.
        AlertDialog.Builder(this).setMessage("सुचना:आप ड्रीम  गिफ्ट एक बार ही चुन सकते है \nInformation: You can choose dream gift only One time ").setCancelable(false).setPositiveButton("OK") { dialogInterface: DialogInterface, _: Int ->

            getProductList()
        }.show()

        onClicks()
    }

    private fun onClicks() {
        btnSubmit.setOnClickListener {
            processDreamGift()
        }
    }

    private fun processDreamGift() {
        // Covers both null and the empty string set when the placeholder entry is selected.
        if (!selectedProductCode.isNullOrEmpty()) {
            submitDreamGiftDetails(selectedProductCode!!)
        } else {
            ToastUtil.showToastmsg(this, "Please select the product code")
        }
    }

    private fun submitDreamGiftDetails(selectedProductCode: String) {
        showProgress()
        // Uses the same product code as the last details lookup; success is judged only by a
        // non-null body, so an error response with no body leaves the screen unchanged without a
        // message.
        RestAPI.service(CacheUtils.getLoginUser()).getFinalDreamGiftPointDetails(selectedProductCode).enqueue(object : Callback<DreamGiftPointDetails> {
            override fun onFailure(call: Call<DreamGiftPointDetails>, t: Throwable) {
                ToastUtil.showToastmsg(this@DreamGiftActivity, getString(R.string.error_problem_occured))
                stopProgress()
            }

            override fun onResponse(call: Call<DreamGiftPointDetails>, response: Response<DreamGiftPointDetails>) {
                stopProgress()
                if (response.body() != null) {
                    // Disabling the controls stops a second submit while the screen is being
                    // recreated.
                    spProductType.isEnabled = false
                    ToastUtil.showToastmsg(this@DreamGiftActivity, "Dream Gift is submitted successfully")
                    btnSubmit.isEnabled = false
                    // Finishing and then starting the same intent reloads the screen, which runs
                    // the notice and list load again.
                    this@DreamGiftActivity.finish()
                    this@DreamGiftActivity.startActivity(this@DreamGiftActivity.intent)

                }
            }
        })
    }

    private fun getProductList() {
        showProgress()
        RestAPI.service(CacheUtils.getLoginUser()).getDreamGiftProductList().enqueue(object : Callback<List<DreamGiftProduct>> {
            override fun onFailure(call: Call<List<DreamGiftProduct>>, t: Throwable) {
                ToastUtil.showToastmsg(this@DreamGiftActivity, getString(R.string.error_problem_occured))
                stopProgress()
                // Without a product list the screen is unusable, so a failed request closes it.
                this@DreamGiftActivity.finish()
            }

            override fun onResponse(call: Call<List<DreamGiftProduct>>, response: Response<List<DreamGiftProduct>>) {
                stopProgress()
                processProductCodes(response.body())
            }
        })

    }

    /**
     * With several products, the entries from CacheUtils.getFirstProductCode are placed ahead of
     * the server list; for example 3 products plus one leading entry give a 4-item spinner whose
     * first item is shown until the user chooses.
     */
    private fun processProductCodes(products: List<DreamGiftProduct>?) {
        if (products == null)
            return

        val list = ArrayList<DreamGiftProduct>()
        // A single product is shown without the leading entries and cannot be changed or submitted
        // here, so only its details are displayed.
        if (products.size == 1) {
            list.addAll(products)
            btnSubmit.visibility = View.GONE
            spProductType.isEnabled = false
        } else {
            list.addAll(CacheUtils.getFirstProductCode(this))
            list.addAll(products)
        }
        setToProductSpinner(list)
        handleProductSpinner()
    }

    private fun handleProductSpinner() {
        // The listener is attached after the adapter is set, and it handles every selection the
        // spinner reports, including any it reports for the initial item.
        spProductType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedProduct = (spProductType.selectedItem as DreamGiftProduct)

                // An entry whose code is the text Select acts as the placeholder: it clears the
                // stored code and every detail field instead of querying the server.
                if (selectedProduct.productCode != "Select") {
                    val productCode = selectedProduct.productCode
                    // The details request needs a non-null code, but the name is still shown and
                    // the code still stored even when it is null.
                    if (productCode != null) {
                        getDreamGiftPointDetails(productCode)
                    }
                    selectedProductCode = selectedProduct.productCode
                    tvProductName.text = selectedProduct.productName
                } else {
                    selectedProductCode = ""
                    clearFields()
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    private fun clearFields() {
        tvProductName.text = ""
        tvDGPoint.text = ""
        tv3MonthsPoints.text = ""
        tvMonthAvg.text = ""
        tvPointBalance.text = ""
        tvDuePoint.text = ""
        tvMessage.text = ""
    }

    private fun getDreamGiftPointDetails(productCode: String) {
        showProgress()
        RestAPI.service(CacheUtils.getLoginUser()).getDreamGiftPointDetails(productCode).enqueue(object : Callback<DreamGiftPointDetails> {
            override fun onFailure(call: Call<DreamGiftPointDetails>, t: Throwable) {
                ToastUtil.showToastmsg(this@DreamGiftActivity, getString(R.string.error_problem_occured))
                stopProgress()
            }

            override fun onResponse(call: Call<DreamGiftPointDetails>, response: Response<DreamGiftPointDetails>) {
                stopProgress()
                processPointDetail(response.body())
            }
        })
    }

    /**
     * Each field goes through the same test, so the server sending the text "null", an empty
     * string or no value all display as N/A.
     */
    private fun processPointDetail(dreamGift: DreamGiftPointDetails?) {
        if (dreamGift == null)
            return

        // The server may send the literal text "null" for missing values
        if (dreamGift.dreamGiftPoints == "null" || dreamGift.dreamGiftPoints.isNullOrEmpty()) {
            tvDGPoint.text = "N/A"
        } else {
            tvDGPoint.text = dreamGift.dreamGiftPoints
        }
        if (dreamGift.pointsEarnedIn3months == "null" || dreamGift.pointsEarnedIn3months.isNullOrEmpty()) {
            tv3MonthsPoints.text = "N/A"
        } else {
            tv3MonthsPoints.text = dreamGift.pointsEarnedIn3months
        }
        if (dreamGift.monthAvgPoints == "null" || dreamGift.monthAvgPoints.isNullOrEmpty()) {
            tvMonthAvg.text = "N/A"
        } else {
            tvMonthAvg.text = dreamGift.monthAvgPoints
        }
        if (dreamGift.pointBalanceToday == "null" || dreamGift.pointBalanceToday.isNullOrEmpty()) {
            tvPointBalance.text = "N/A"
        } else {
            // The balance is the only field parsed as a number rather than shown as sent.
            val pointsbalance = dreamGift.pointBalanceToday!!.toDouble()

            // Rounds to the nearest whole point, for example "1234.6" becomes 1235 and is shown as
            // "1235".
            tvPointBalance.text = String.format(Locale.getDefault(), pointsbalance.roundToInt().toString())
        }
        if (dreamGift.duePoints == "null" || dreamGift.duePoints.isNullOrEmpty()) {
            tvDuePoint.text = "N/A"
        } else {
            tvDuePoint.text = dreamGift.duePoints
        }
        if (dreamGift.dreamMessage == "null" || dreamGift.dreamMessage.isNullOrEmpty()) {
            tvMessage.text = "N/A"
        } else {
            tvMessage.text = dreamGift.dreamMessage
        }

    }

    private fun setToProductSpinner(arrayList: ArrayList<DreamGiftProduct>) {
        if (spProductType != null) {
            // The list is copied to an array for CustomSpinner, which also receives a label string
            // and the platform's simple one-line item layout.
            val adapter = CustomSpinner(this, android.R.layout.simple_list_item_1, arrayList.toArray(), "Dream gift product")
            spProductType!!.adapter = adapter
        }
    }

    private fun showProgress() {
        ProgressUtil.show(this)
    }

    private fun stopProgress() {
        ProgressUtil.stop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


}
