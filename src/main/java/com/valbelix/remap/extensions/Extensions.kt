package com.valbelix.remap.extensions

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

/**
 * Shows the view, or hides it without keeping its space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Calls listener with the new text after every change.
 */
fun EditText.onTextChanged(listener: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            listener(s.toString())
        }

        override fun afterTextChanged(s: Editable?) {}
    })
}

/**
 * Shows fragment in containerId without a back stack entry (the first step of a flow).
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, containerId: Int, tag: String) {
    supportFragmentManager.beginTransaction().replace(containerId, fragment, tag).commit()
}

/**
 * The same, with the activity as the first argument (on the JVM under another name than the extension).
 */
@JvmName("replaceFragmentIn")
fun replaceFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, tag: String) {
    activity.replaceFragment(fragment, containerId, tag)
}

/**
 * Shows the next step, fragment, in containerId in place of currentFragment, which stays on the
 * back stack, so back returns to it; the back stack entry is named after the step number. With
 * keepCurrent the current step is only hidden, so its views and what was typed into them are kept;
 * otherwise its view is rebuilt on return.
 */
fun FragmentActivity.addFragment(fragment: Fragment, containerId: Int, currentFragment: Fragment, step: Int = 0, keepCurrent: Boolean = false) {
    val transaction = supportFragmentManager.beginTransaction()
    if (keepCurrent) {
        transaction.hide(currentFragment).add(containerId, fragment, fragment.javaClass.simpleName)
    } else {
        transaction.remove(currentFragment).add(containerId, fragment, fragment.javaClass.simpleName)
    }
    transaction.addToBackStack(step.toString()).commit()
}

/**
 * The same, with the activity as the first argument (on the JVM under another name than the extension).
 */
@JvmName("addFragmentTo")
fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, currentFragment: Fragment, step: Int = 0, keepCurrent: Boolean = false) {
    activity.addFragment(fragment, containerId, currentFragment, step, keepCurrent)
}

/**
 * The fragment's view, once created (support library 28's Fragment has no requireView()).
 */
fun Fragment.requireView(): View = view!!
