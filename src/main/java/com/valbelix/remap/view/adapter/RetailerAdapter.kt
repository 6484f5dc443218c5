/*
 * Shows a list of Mechanic records as rows that offer phone, directions, WhatsApp,
 * location-update, check-in and check-out actions, and filters the rows by name or mobile number.
 * setRetailers stores one list as both the shown list (mechanics) and the full list
 * (tempUserList). getView, getItem and getCount read the shown list, and ValueFilter swaps in a
 * narrowed copy on the UI thread. Location, check-in and check-out clicks go to HomeView with the
 * row's Mechanic. getView and getItem use mechanics with !!, so they need setRetailers to have
 * been called first.
 */
package com.valbelix.remap.view.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.valbelix.loyaltylibrary.modal.kotlin.Mechanic
import com.valbelix.remap.R
import com.valbelix.remap.fragment.HomeView
import com.valbelix.remap.util.AppUtils

import de.hdodenhof.circleimageview.CircleImageView

class RetailerAdapter(val activity: Activity?, private val homeView: HomeView) : BaseAdapter(), Filterable {

    /**
     * The list the rows come from. It is null until setRetailers runs, and publishResults replaces
     * it with each filter result.
     */
    private var mechanics: List<Mechanic>? = null
    /**
     * The list last passed to setRetailers. Filtering never changes it, so an empty constraint
     * brings back every row.
     */
    var tempUserList: List<Mechanic> = ArrayList()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        val view: View

        // Only a newly inflated row looks up its child views. A recycled convertView reuses the
        // ViewHolder stored in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_retailer, parent, false)!!
            viewHolder = ViewHolder(view)
            // view item as a tag
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder

        }

        val mechanic = mechanics!![position]
        viewHolder.name.text = mechanic.garageName + "\n" + mechanic.name
        viewHolder.mobile.text = mechanic.mobileNo
        viewHolder.address.text = mechanic.address
        // The directions icon appears only when geoAddress, latitude and longitude are all
        // non-empty. For example, a set geoAddress with an empty longitude hides it.
        if (!mechanic.geoAddress.isNullOrEmpty()) {
            if (!mechanic.latitude.isNullOrEmpty()) {
                if (!mechanic.longitude.isNullOrEmpty()) {
                    viewHolder.ivRoot.visibility = View.VISIBLE
                } else
                    viewHolder.ivRoot.visibility = View.GONE
            } else
                viewHolder.ivRoot.visibility = View.GONE
        } else
            viewHolder.ivRoot.visibility = View.GONE
        // The location icon's drawable shows whether a geo address is already recorded for this
        // mechanic.
        if (mechanic.geoAddress.isNullOrEmpty())
            viewHolder.ivLocation.setImageDrawable(activity?.getDrawable(R.drawable.ic_place_36dp))
        else
            viewHolder.ivLocation.setImageDrawable(activity?.getDrawable(R.drawable.map_marker))

        if (!TextUtils.isEmpty(mechanic.geoAddress)) {
            viewHolder.geoAddress.visibility = View.VISIBLE
            viewHolder.geoAddress.text = mechanic.geoAddress
        } else {
            viewHolder.geoAddress.visibility = View.GONE
        }
        // A non-empty visitUid means a visit is open, so only check-out is offered. Otherwise only
        // check-in is offered.
        if (mechanic.visitUid.isNullOrEmpty()) {
            viewHolder.ivCheckIn.visibility = View.VISIBLE
            viewHolder.ivCheckout.visibility = View.GONE
        } else {
            viewHolder.ivCheckout.visibility = View.VISIBLE
            viewHolder.ivCheckIn.visibility = View.GONE
        }
        // The else branch still makes a Glide request into this view, so the placeholder shows
        // instead of a photo left over from a recycled row.
        if (!mechanic.photo.isNullOrEmpty())
            Glide.with(activity).load(mechanic.photo).asBitmap().centerCrop()
                    .placeholder(R.drawable.people).into(viewHolder.roundedImageView)
        else
            Glide.with(activity).load("").asBitmap().centerCrop()
                    .placeholder(R.drawable.people).into(viewHolder.roundedImageView)
        // Listeners are assigned on every bind and replace the ones on a recycled row, so each
        // click uses this position's mechanic. This one opens a WhatsApp share with fixed text if
        // the package is installed, and shows a toast otherwise.
        viewHolder.ivWhatsapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if(AppUtils.appInstalledOrNot("com.whatsapp",activity!!)){

                    var sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.setPackage("com.whatsapp")
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter text to send.")
                    sendIntent.type = "text/plain"
                    activity.startActivity(sendIntent)
                }else{
                    AppUtils.showToast(activity,"WhatsApp not Installed")


                }

            }
        })
        viewHolder.ivRoot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                try {
                    // The destination is "latitude,longitude". For example, "12.9" and "77.6" give
                    // daddr=12.9,77.6. Any exception while starting the intent is printed and
                    // shown as a toast.
                    val uri = Uri.parse("http://maps.google.com/maps?daddr=" + mechanic.latitude + "," + mechanic.longitude);
                    val intent = Intent(Intent.ACTION_VIEW, uri);
                    activity?.startActivity(intent);
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppUtils.showToast(activity!!, "Something went wrong")

                }

            }
        })
        viewHolder.ivLocation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // HomeView handles recording the geo location for this mechanic.
                homeView.updateGeoLocation(mechanic)

            }
        })
        viewHolder.mobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // Tapping the number hands mobileNo to AppUtils.doPhoneCall.
                AppUtils.doPhoneCall(activity!!, mechanic.mobileNo)

            }
        })
        viewHolder.ivCheckIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                homeView.checkInUser(mechanic)

            }
        })
        viewHolder.ivCheckout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                homeView.checkOut(mechanic)

            }
        })


        return view
    }

    /**
     * Both fields refer to the same list object. Later filtering reassigns only mechanics, so
     * tempUserList keeps the full set.
     */
    fun setRetailers(data: List<Mechanic>) {
        this.mechanics = data
        this.tempUserList = data
    }

    /**
     * Ids are plain positions, so they change when filtering reorders or drops rows.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): Mechanic {
        return mechanics!![position]
    }

    override fun getCount(): Int {
        return mechanics?.size ?:0
    }

    /**
     * Caches the row's child views. Name and mobile use the platform ids text1 and text2, and the
     * rest use app ids.
     */
    private inner class ViewHolder(view: View) {
        var name: TextView = view.findViewById(android.R.id.text1)
        var mobile: TextView = view.findViewById(android.R.id.text2)
        var address: TextView = view.findViewById(R.id.text3)
        var geoAddress: TextView = view.findViewById(R.id.geoaddress)
        var roundedImageView: CircleImageView = view.findViewById(R.id.iconRoundImage)
        var ivLocation: ImageView = view.findViewById(R.id.ivLocation)
        var ivRoot: ImageView = view.findViewById(R.id.ivRoot)
        var ivCheckIn: ImageView = view.findViewById(R.id.ivCheckIn)
        var ivCheckout: ImageView = view.findViewById(R.id.ivCheckout)
        var ivWhatsapp: ImageView = view.findViewById(R.id.ivWhatsapp)
    }

    override fun getFilter(): Filter {
        return ValueFilter()
    }

    inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {

            // Start each pass from the full list kept in tempUserList, so a new constraint is
            // never applied to the result of an earlier filter. The shown list is only swapped in
            // publishResults, on the UI thread.
            val mechanics = tempUserList

            val results = FilterResults()
            // An empty constraint returns the full list unchanged.
            if (constraint.isEmpty()) {
                results.count = mechanics.size
                results.values = mechanics
            } else {

                val filter: MutableList<Mechanic> = ArrayList()

                for (mechanic in mechanics) {
                    // Case-insensitive substring match on name or mobileNo. For example, "98"
                    // matches mobile "9876543210". Both fields must be non-null for every
                    // mechanic, because !! is applied to them.
                    if (mechanic.name!!.toLowerCase().contains(constraint.toString().toLowerCase()) ||
                            mechanic.mobileNo!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filter.add(mechanic)
                    }
                }
                results.count = filter.size
                results.values = filter

            }
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null) {
                if (results.values != null) {
                    // publishResults runs on the UI thread, so swapping the shown list here and
                    // notifying keeps getView and getCount consistent. A null result leaves the
                    // current rows in place.
                    mechanics = results.values as MutableList<Mechanic>
                    notifyDataSetChanged()
                }
            }
        }
    }
}
