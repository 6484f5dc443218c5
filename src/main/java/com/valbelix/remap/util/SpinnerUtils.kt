package com.valbelix.remap.util

import android.widget.AdapterView

/**
 * Item-selected listener for spinners: subclasses override onItemSelected only.
 */
abstract class SpinnerUtils : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
