package com.valbelix.remap.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Environment
import android.widget.ImageView
import com.bumptech.glide.Glide
import java.io.File

/**
 * Image files: the downloaded-image cache and a full-screen viewer.
 */
object FileUtil {

    /**
     * The cached image of id, <external storage>/Android/data/<package>/Files/<id>.jpg, or null
     * when it is not there.
     */
    fun getFile(context: Context, id: String?): File? {
        if (id == null) return null
        val file = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/"
                + context.applicationContext.packageName + "/Files", "$id.jpg")
        return if (file.exists()) file else null
    }

    /**
     * Shows the image at url full screen; a tap closes it.
     */
    fun zoomImage(activity: Activity, url: String) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val imageView = ImageView(activity)
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(imageView)
        Glide.with(activity).load(url).into(imageView)
        dialog.show()
    }
}
