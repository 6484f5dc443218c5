/*
 * Shows a list of Gallery entries in a RecyclerView, one list_item_gallery row per entry.
 * onBindViewHolder passes the entry at its position to ViewHolder.bindItems, which picks the row's
 * look by type. "Text" entries show their link as plain text with no icon. Every other entry shows
 * its name with an image or pdf icon and opens its link in another app when tapped. The adapter
 * reads mList directly, so the list must hold the entries the RecyclerView was last told about.
 */
package com.valbelix.remap.view.adapter

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.valbelix.loyaltylibrary.modal.kotlin.Gallery
import com.valbelix.remap.R
import com.valbelix.remap.extensions.setVisible
import com.valbelix.remap.util.AppUtils
import kotlinx.android.synthetic.main.list_item_gallery.view.*

class GalleryAdapterNew(val mList: ArrayList<Gallery>,val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView= LayoutInflater.from(parent.context).inflate(R.layout.list_item_gallery,parent,false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val gallery=mList.get(position)
        (holder as ViewHolder).bindItems(gallery)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Returning the position makes every row its own view type, so RecyclerView only reuses a
    // holder for the row at the same position.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View?): RecyclerView.ViewHolder(itemView!!) {

        fun bindItems(gallery: Gallery) {

            when(gallery.type) {

                "Text"->{
                     itemView.tvName.text=gallery.link
                    itemView.ivImage.setVisible(false)
                }

                else -> {
                    // Only the exact type "Image" gets the gallery icon; any other non-"Text"
                    // type, null included, gets the pdf icon.
                    if(gallery.type=="Image") itemView.ivImage.setImageResource(R.drawable.icon_gallery_image)
                    else itemView.ivImage.setImageResource(R.drawable.pdf)
                    itemView.tvName.text=gallery.name
                    itemView.ivImage.setVisible(true)
                    itemView.llItem.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View) {
                            // The link is read from mList at tap time through adapterPosition, not
                            // from the entry bound earlier.
                            val link=mList.get(adapterPosition).link
                            if(!link.isNullOrEmpty()){
                                // ACTION_VIEW lets the system choose the app; if no app can handle
                                // the URI, a toast is shown instead of the exception escaping.
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                    context?.startActivity(intent)

                                } catch (e: ActivityNotFoundException) {
                                    AppUtils.showToast(context,context.getString(R.string.no_activity_found))
                                }
                            }
                        }
                    })

                }
            }
        }
    }
}
