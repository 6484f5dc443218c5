package com.valbelix.remap.util

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.util.Patterns
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.valbelix.remap.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Common helpers of the screens: toasts, keyboard, input checks, pickers and small intents.
 */
object AppUtils {

    fun showToast(context: Context?, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLongToast(context: Context?, message: String?) {
        ToastUtil.showToastmsg(context, message)
    }

    fun hideKeyboard(activity: Activity?) {
        val view = activity?.currentFocus ?: return
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A mobile number is exactly 10 digits.
     */
    fun isValidMobileNo(mobileNo: String?): Boolean = mobileNo != null && mobileNo.matches(Regex("[0-9]{10}"))

    /**
     * A pin code is exactly 6 digits.
     */
    fun isValidPinCode(pinCode: String?): Boolean = pinCode != null && pinCode.matches(Regex("[0-9]{6}"))

    fun isValidEmailAddress(email: String?): Boolean = email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /**
     * Tells the user when the app's own version is older than appVersion, the one the server
     * reports. Versions are compared number by number ("1.2.10" is newer than "1.2.9").
     */
    fun showVersion(context: Context, appVersion: String?) {
        if (appVersion.isNullOrEmpty()) return
        val installedVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        } ?: return
        if (compareVersions(installedVersion, appVersion) < 0) {
            showLongToast(context, context.getString(R.string.app_update_available, appVersion))
        }
    }

    private fun compareVersions(version1: String, version2: String): Int {
        val parts1 = version1.split(".")
        val parts2 = version2.split(".")
        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            val part1 = parts1.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val part2 = parts2.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (part1 != part2) return part1.compareTo(part2)
        }
        return 0
    }

    /**
     * Stores a camera thumbnail in the media store and returns its content Uri, or null when it
     * cannot be stored.
     */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri? {
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "IMG_" + System.currentTimeMillis(), null)
        return if (path != null) Uri.parse(path) else null
    }

    fun checkNullAndSetText(textView: TextView, value: String?, defaultValue: String) {
        textView.text = if (value.isNullOrEmpty()) defaultValue else value
    }

    fun checkNullAndSetEditText(editText: EditText, value: String?, defaultValue: String) {
        editText.setText(if (value.isNullOrEmpty()) defaultValue else value)
    }

    /**
     * Calls the number directly; without the CALL_PHONE permission it is requested instead, and
     * the user taps again once it is granted.
     */
    fun doPhoneCall(activity: Activity, mobileNo: String?) {
        if (!PermissionUtils.isPermissionGranted(activity, Manifest.permission.CALL_PHONE)) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), PermissionUtils.REQUEST_CALL_PERMISSION)
            return
        }
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$mobileNo")))
    }

    fun appInstalledOrNot(packageName: String, activity: Activity): Boolean {
        return try {
            activity.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Date picker, up to today, that writes the picked date into textView as dd-MM-yyyy.
     */
    fun getDate(context: Context, textView: TextView) {
        val calendar = Calendar.getInstance()
        val dialog = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            calendar.set(year, month, dayOfMonth)
            textView.text = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.time)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        dialog.datePicker.maxDate = System.currentTimeMillis()
        dialog.show()
    }

    /**
     * Time picker that writes the picked time into textView as hh:mm AM/PM.
     */
    fun getTime(context: Context, textView: TextView) {
        val calendar = Calendar.getInstance()
        TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minute)
            textView.text = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.time)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show()
    }

    /**
     * "ALL" followed by this year and the four before it, newest first.
     */
    val years: ArrayList<String>
        get() = getYears()

    @JvmName("yearList")
    fun getYears(): ArrayList<String> {
        val years = ArrayList<String>()
        years.add("ALL")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        for (year in currentYear downTo currentYear - 4) {
            years.add(year.toString())
        }
        return years
    }
}
