/*
 * Feeds a ListView with nearby mechanics, one item_list_nearby row each, and filters them by text.
 * setMechanics stores the data twice: tempUserList keeps the full set and mechanics holds what is
 * shown. The filter searches tempUserList, and publishResults swaps its result into mechanics
 * before redrawing. Tapping the mobile number starts a call and the route icon opens map
 * directions. The two report icons go to the listener with the mechanic and the tapped icon's id.
 * setUserType decides how photo values become image addresses.
 */
package com.valbelix.remap.view.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import com.valbelix.loyaltylibrary.server.APIService
import com.valbelix.remap.R
import com.valbelix.remap.util.AppUtils
import de.hdodenhof.circleimageview.CircleImageView

class NearByAdapter(val activity: Activity?, val listener: (Mechanic, id: Int) -> Unit) : BaseAdapter(), Filterable {

    /**
     * Null until setMechanics is called, which getCount reports as zero rows.
     */
    private var mechanics: List<Mechanic>? = null
    var tempUserList: List<Mechanic> = ArrayList()
    var nearByUserType = ""
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves repeating
        // findViewById on each bind.
        if (convertView == null) {
            val inflater = LayoutInflater.from(activity)
            view = inflater.inflate(R.layout.item_list_nearby, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        val user = mechanics!![position]
        // Garage name and person's name share one TextView on two lines.
        holder.name.text = user.garageName + "\n" + user.name
        holder.mobile.text = user.mobileNo
        holder.address.text = user.address

        if (!user.photo.isNullOrEmpty()) {

            // For user type "Ret" the photo value is appended to APIService.IMAGE_PROFILE; for any
            // other type it is loaded as given.
            if (nearByUserType == "Ret") {
                val image = APIService.IMAGE_PROFILE + user.photo
                Glide.with(activity)
                        .load(image)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(R.drawable.people)
                        .into(holder.roundedImageView)
            } else Glide.with(activity)
                    .load(user.photo)
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.people)
                    .into(holder.roundedImageView)
        }

        holder.mobile.setOnClickListener {
            AppUtils.doPhoneCall(activity!!, user.mobileNo)
        }
        holder.routeMap.setOnClickListener {
            try {
                // Builds a Google Maps directions link whose destination is latitude,longitude,
                // for example daddr=51.5,-0.12.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + user.latitude
                        + "," + user.longitude))
                activity?.startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
                AppUtils.showToast(activity!!, "Something went wrong")
            }
        }

        holder.ivPointsRateReport.setOnClickListener {
            // The view id tells the listener which of the two report icons was tapped.
            listener(user, R.id.ivPRR)
        }

        holder.ivUniquePartsReport.setOnClickListener {
            listener(user, R.id.ivUPR)
        }


        return view
    }

    override fun getItem(position: Int): Mechanic {
        return mechanics!![position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private class ViewHolder(view: View) {
        var name: TextView = view.findViewById(android.R.id.text1)
        var mobile: TextView = view.findViewById(android.R.id.text2)
        var address: TextView = view.findViewById(R.id.text3)
        var roundedImageView: CircleImageView = view.findViewById(R.id.iconRoundImage)
        var routeMap: ImageView = view.findViewById(R.id.ivRouteMap)
        var ivPointsRateReport: ImageView = view.findViewById(R.id.ivPRR)
        var ivUniquePartsReport: ImageView = view.findViewById(R.id.ivUPR)
    }

    fun setMechanics(data: List<Mechanic>) {
        this.mechanics = data
        tempUserList = data
    }

    override fun getFilter(): Filter {
        return ValueFilter()
    }

    inner class ValueFilter : Filter() {
        //Invoked in a worker thread to filter the data according to the constraint.
        override fun performFiltering(constraint: CharSequence): Filter.FilterResults {
            // Starting again from the full list means each constraint filters all mechanics, not
            // the previous result. The list on screen is left to publishResults.
            val mechanics = tempUserList
            val results = Filter.FilterResults()
            if (constraint.isNotEmpty()) {
                val filterList = ArrayList<Mechanic>()
                for (mechanic in mechanics) when {
                    // Matching is case-insensitive on name, mobile number and garage name. The
                    // when stops at the first field that matches, so a mechanic is added at most
                    // once. For example, the constraint "AB" lowercased to "ab" matches a garage
                    // named "Gabby's".
                    mechanic.name!!.toLowerCase().contains(constraint.toString().toLowerCase()) -> filterList.add(mechanic)
                    mechanic.mobileNo!!.toLowerCase().contains(constraint.toString().toLowerCase()) -> filterList.add(mechanic)
                    mechanic.garageName!!.toLowerCase().contains(constraint.toString().toLowerCase()) -> filterList.add(mechanic)

                }
                results.count = filterList.size
                results.values = filterList
            } else {
                // An empty constraint returns the whole stored list.
                results.count = mechanics.size
                results.values = mechanics
            }
            return results
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
            if (results != null && results.values != null) {
                // Replaces only the shown list; tempUserList stays whole for the next search.
                mechanics = results.values as MutableList<Mechanic>
                notifyDataSetChanged()
            }
        }
    }
    fun setUserType(userType: String) {
        nearByUserType = userType
    }
    override fun getCount(): Int {
        return mechanics?.size ?: 0
    }
}
