/*
 * Backs a searchable list of Mechanic entries. It binds each entry to a card layout and routes the
 * card's taps to HomeView callbacks or to external intents. setMechanics stores one list in two
 * fields: mechanics is what the rows show, and tempUserList stays as the full source for searches.
 * ValueFilter builds a matching sublist from the full list, and publishResults swaps that sublist
 * into mechanics before notifyDataSetChanged redraws the rows. Until setMechanics runs, mechanics
 * is null and getCount reports zero rows.
 */
package com.valbelix.remap.view.adapter

import android.annotation.SuppressLint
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
import com.valbelix.remap.fragment.HomeView
import com.valbelix.remap.util.AppUtils

import de.hdodenhof.circleimageview.CircleImageView

class UserAdapter(val activity: Activity?, private val homeView: HomeView) : BaseAdapter(), Filterable {

    /**
     * The list currently displayed; it is null until setMechanics runs and is later replaced by
     * each published filter result.
     */
    private var mechanics: List<Mechanic>? = null
    /**
     * Full unfiltered list that every search starts from; it begins empty, so filtering before
     * setMechanics finds nothing.
     */
    var tempUserList: List<Mechanic> = ArrayList()

    /**
     * Treats a null mechanics as an empty list, so the view draws no rows.
     */
    override fun getCount(): Int {
        var size = 0
        if (mechanics != null) {
            size = mechanics!!.size
        }
        return size
    }

    override fun getItem(position: Int): Mechanic {
        return mechanics!![position]
    }

    /**
     * The row position doubles as the id, so ids shift whenever a search changes the displayed
     * list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Holds the card's views, looked up once per inflated row and reused through the row's tag.
     */
    private class ViewHolder(view: View) {
        var name: TextView = view.findViewById(android.R.id.text1)
        var mobile: TextView = view.findViewById(android.R.id.text2)
        var address: TextView = view.findViewById(R.id.text3)
        var geoAddress: TextView = view.findViewById(R.id.geoaddress)
        var roundedImageView: CircleImageView = view.findViewById(R.id.iconRoundImage)
        var ivLocation: ImageView = view.findViewById(R.id.ivLocation)
        var ivRoot:ImageView = view.findViewById(R.id.ivRoot)
        var ivCheckIn:ImageView = view.findViewById(R.id.ivCheckIn)
        var ivCheckout:ImageView = view.findViewById(R.id.ivCheckout)
        var ivWhatsapp:ImageView = view.findViewById(R.id.ivWhatsapp)
        var ivRedeem:ImageView = view.findViewById(R.id.ivRedeem)

    }

    /**
     * Reuses convertView when the list recycles a row and otherwise inflates a new card and tags
     * it with its holder. Every shown field and listener is then rebound for the current mechanic.
     */
    @SuppressLint("CheckResult", "ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val userView: View?
        val holder: ViewHolder?
        if (convertView == null) {
            val inflater = LayoutInflater.from(activity)
            userView = inflater.inflate(R.layout.list_item_users_cardview, parent, false)
            holder = ViewHolder(userView)
            userView.tag = holder
        } else {
            userView = convertView
            holder = convertView.tag as ViewHolder
        }
        // Reads from the displayed list, so while a search is active the position refers to the
        // filtered results.
        val mechanic = mechanics!![position]
        // For example, garage "A" and name "B" show as two lines, "A" above "B".
        holder.name.text = mechanic.garageName + "\n" + mechanic.name
        holder.mobile.text = mechanic.mobileNo + "   Points:" + mechanic.totalPoints
        holder.address.text = mechanic.address

        // The route button appears only when geoAddress, latitude and longitude are all non-empty;
        // the first empty value found hides it.
        if (mechanic.geoAddress.isNullOrEmpty()) {
            holder.ivRoot.visibility = View.GONE
        } else if (mechanic.latitude.isNullOrEmpty()) {
            holder.ivRoot.visibility = View.GONE
        }else if (mechanic.longitude.isNullOrEmpty()) {
            holder.ivRoot.visibility = View.GONE
        }else{
            holder.ivRoot.visibility = View.VISIBLE
        }

        // The marker icon shows that a geo address is stored; the place icon shows when none is
        // set.
        if (mechanic.geoAddress.isNullOrEmpty()) {
            holder.ivLocation.setImageDrawable(activity?.getDrawable(R.drawable.ic_place_36dp))
        } else {
            holder.ivLocation.setImageDrawable(activity?.getDrawable(R.drawable.map_marker))
        }
        if (!mechanic.geoAddress.isNullOrEmpty()) {
            holder.geoAddress.visibility = View.VISIBLE
            holder.geoAddress.text = mechanic.geoAddress
        } else {
            holder.geoAddress.visibility = View.GONE
            // The text is cleared as well as hidden, so a recycled row keeps no earlier address.
            holder.geoAddress.text = ""
        }



        // A non-empty visitUid marks an open visit, so only check-out is offered; otherwise only
        // check-in is.
        if (mechanic.visitUid.isNullOrEmpty()) {
            holder.ivCheckIn.visibility = View.VISIBLE
            holder.ivCheckout.visibility = View.GONE
        } else {
            holder.ivCheckout.visibility = View.VISIBLE
            holder.ivCheckIn.visibility = View.GONE
        }


        // The photo name is appended to APIService.IMAGE_PROFILE, and the placeholder shows while
        // the image loads. Without a photo, the default drawable is set directly so a recycled row
        // drops its previous image.
        if (!mechanic.photo.isNullOrEmpty()) {
            val userImagePath = APIService.IMAGE_PROFILE + mechanic.photo
            Glide.with(activity).load(userImagePath).asBitmap().centerCrop().placeholder(R.drawable.people)
                    .into(holder.roundedImageView)
        } else {
            holder.roundedImageView.setImageResource(R.drawable.people)
        }

        // If AppUtils reports the messaging app installed, this sends a plain-text share addressed
        // to that app's package; otherwise it shows a toast.
        holder.ivWhatsapp.setOnClickListener { v: View? ->
            if (AppUtils.appInstalledOrNot("com.whatsapp", activity!!)) {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.setPackage("com.whatsapp")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Enter text to send.")
                sendIntent.type = "text/plain"
                activity.startActivity(sendIntent)
            } else {
                AppUtils.showToast(activity, "WhatsApp not Installed")
            }
        }

        holder.ivRoot.setOnClickListener {
            try{
                // Builds a directions URL with the mechanic's coordinates as the destination, for
                // example daddr=12.9,77.6, and hands it to whichever app handles ACTION_VIEW.
                val uri = "http://maps.google.com/maps?daddr=" + mechanic.latitude + "," + mechanic.longitude
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                activity?.startActivity(intent)
            }catch (e:Exception){
                // Any failure while launching the intent is logged and reported to the user with a
                // toast.
                e.printStackTrace()
                AppUtils.showToast(activity!!, "Something went wrong")
            }

        }
        // Location, redeem, check-in and check-out taps pass the bound mechanic to HomeView, which
        // carries out those actions.
        holder.ivLocation.setOnClickListener {
            homeView.updateGeoLocation(mechanic)
        }
        holder.ivRedeem.setOnClickListener {
            homeView.openRedemptionScreen(mechanic)
        }
        // Tapping the mobile text dials mechanic.mobileNo through AppUtils.
        holder.mobile.setOnClickListener {
            AppUtils.doPhoneCall(activity!!,mechanic.mobileNo)
        }
        holder.ivCheckIn.setOnClickListener {
            homeView.checkInUser(mechanic)
        }
        holder.ivCheckout.setOnClickListener {
            homeView.checkOut(mechanic)
        }

        return userView

    }

    /**
     * Returns a new ValueFilter on each call; every instance reads and writes the outer adapter's
     * fields.
     */
    override fun getFilter(): Filter {
        return ValueFilter()
    }

    /**
     * Both fields point to the same list, so every mechanic shows until a search narrows
     * mechanics.
     */
    fun setMechanics(data: List<Mechanic>) {
        mechanics = data
        tempUserList = data
    }

    /**
     * Value filter for search.
     */
    inner class ValueFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            // Restarting from the full list makes every query filter all mechanics rather than the
            // previous result, so deleting characters widens the match again. The shown list is
            // only swapped in publishResults, on the UI thread.
            val mechanics = tempUserList
            val results = FilterResults()
            if (constraint.isNotEmpty()) {
                // Match on name, mobile number or garage name, ignoring case
                val mFilterList = ArrayList<Mechanic>()
                for (i in mechanics.indices) {
                    // Because of the else-if chain, a mechanic that matches several fields is
                    // added only once. For example, the query "ram" matches the name "Ramesh"
                    // before mobile or garage are checked.
                    if (mechanics[i].name!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        mFilterList.add(mechanics[i])
                    } else if (mechanics[i].mobileNo!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        mFilterList.add(mechanics[i])
                    } else if (mechanics[i].garageName!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        mFilterList.add(mechanics[i])
                    }
                }
                results.count = mFilterList.size
                results.values = mFilterList
            } else {
                // Empty query: return the full list
                results.count = mechanics.size
                results.values = mechanics
            }
            return results
        }

        /**
         * Notify about filtered list to ui
         * @param constraint text
         * @param results filtered result
         */
        @SuppressLint("NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Null results leave the current list unchanged. Otherwise the value is either the new
            // match list or tempUserList itself, and it replaces the displayed list.
            if (results != null && results.values != null) {
                mechanics = results.values as MutableList<Mechanic>
                notifyDataSetChanged()
            }
        }
    }
}
