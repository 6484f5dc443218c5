/*
 * Feeds a list of redemption details to an AdapterView. getView reuses the row it is given, or
 * inflates item_redemption and keeps a ViewHolder in its tag. It then fills the product name,
 * formatted points, date and status from the item at that position. getItem, getItemId and
 * getCount all read the same list, and the position doubles as the id.
 */
package com.valbelix.remap.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.valbelix.loyaltylibrary.modal.RedemptionDetail
import com.valbelix.remap.R

/**
 * Shows one row per redemption: the gift, its points, the date and the status.
 */
class RedeemCustomAdapter(val activity: Activity, private val redemptions: List<RedemptionDetail>) : BaseAdapter() {

    /**
     * The row's views are found once, when it is inflated. A reused row gives back its holder
     * through the tag, and every field is rebound so no text remains from the earlier item.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_redemption, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val redemption = redemptions[position]
        holder.productName.text = redemption.productName
        // Points go through the row_points format string, the same one the payout and state-wise
        // rows use.
        holder.points.text = activity.getString(R.string.row_points, redemption.points)
        holder.date.text = redemption.redemptionDate
        holder.status.text = redemption.status
        return view
    }

    /**
     * Returns RedemptionDetail instead of Any, which a Kotlin override may do, so callers need no
     * cast.
     */
    override fun getItem(position: Int): RedemptionDetail {
        return redemptions[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return redemptions.size
    }

    /**
     * Caches the four TextViews of one row.
     */
    private class ViewHolder(view: View) {
        var productName: TextView = view.findViewById(R.id.tvProductName)
        var points: TextView = view.findViewById(R.id.tvPoints)
        var date: TextView = view.findViewById(R.id.tvDate)
        var status: TextView = view.findViewById(R.id.tvStatus)
    }
}
