/*
 * Feeds a list of per-state figures to an AdapterView. getView inflates item_state_wise only when
 * no row is given for reuse. It keeps the row's TextViews in a ViewHolder tag and writes the state
 * name, the registered count and the points, each count through a format string. The list backs
 * getCount and getItem, and the position serves as the id.
 */
package com.valbelix.remap.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valbelix.loyaltylibrary.modal.kotlin.StateWise
import com.valbelix.remap.R

/**
 * Shows one row per state: its name, the registered count and the points.
 */
class StateWiseAdapter(private val context: Context?, private val stateWiseList: ArrayList<StateWise>) : BaseAdapter() {

    /**
     * Each call rebinds all three fields, so a recycled row shows only the state at this position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_state_wise, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val stateWise = stateWiseList[position]
        holder.stateName.text = stateWise.stateName
        // The format strings are read through the row's own context, so the nullable context from
        // the constructor is not needed here.
        holder.registeredCount.text = view.context.getString(R.string.row_registered_count, stateWise.registeredCount)
        holder.points.text = view.context.getString(R.string.row_points, stateWise.points)
        return view
    }

    override fun getItem(position: Int): StateWise {
        return stateWiseList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return stateWiseList.size
    }

    /**
     * Holds the row's three TextViews, looked up once per inflated row.
     */
    private class ViewHolder(view: View) {
        var stateName: TextView = view.findViewById(R.id.tvStateName)
        var registeredCount: TextView = view.findViewById(R.id.tvRegisteredCount)
        var points: TextView = view.findViewById(R.id.tvPoints)
    }
}
