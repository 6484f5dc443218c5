/*
 * Loads an image into an ImageView in the background. doInBackground builds a server file URL from
 * the id and type params, and downloadBitmap fetches it with Basic auth unless a non-empty local
 * file for mID already exists. onPostExecute runs on the main thread afterwards: it shows a
 * downloaded bitmap directly; otherwise it decodes the local file, and if that also fails Glide
 * loads an IMAGE_PROFILE URL as a circular drawable. imageType, set in doInBackground, carries the
 * type through to that Glide step, and the view is held weakly so nothing is drawn once it is
 * gone.
 */
package com.valbelix.remap.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Environment
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.valbelix.loyaltylibrary.server.APIService
import com.valbelix.remap.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

/**
 * Async task for initiate URLConnection.
 * Falls back to a cached file or the GLIDE library for loading images.
 */
class ImageDownloaderTask(imageView: ImageView, private val mContext: Context, private val mID: String?) : AsyncTask<String, String, Bitmap>() {

    /**
     * Held weakly so the running task does not keep the view or its activity alive; get() returns
     * null once the view has been collected.
     */
    private val imageViewReference = WeakReference(imageView)
    private var imageType: String? = null

    /**
     * params[0] is the id path segment and params[1] the type, so at least two params must be
     * passed or the indexing throws.
     */
    override fun doInBackground(vararg params: String): Bitmap? {
        val imageTempURL = APIService.API_URL +"file/"+params[0]+"/"

        imageType = params[1]
        // Any type other than PROFILE (ignoring case) maps to SHOP, e.g. params ("42", "banner")
        // give API_URL + "file/42/SHOP".
        val imageURL = imageTempURL + if (!"PROFILE".equals(params[1], ignoreCase = true))
            "SHOP"
        else
            "PROFILE"
        return downloadBitmap(imageURL)
    }

    //Create directory and return the file for the profile user image
    private fun getOutputMediaFile(): File? {

        // Builds the path <external storage>/Android/data/<package>/Files/<mID>.jpg and returns
        // null if the directory can neither be found nor created.
        val mediaStorageDir = File(Environment.getExternalStorageDirectory()
                .toString() + "/Android/data/"
                + mContext.applicationContext.packageName
                + "/Files")

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null
            }
        }
        // mID!! throws if the task was built with a null id.
        val mImageName = mID!!.toString() + ".jpg"
        return File(mediaStorageDir.path + File.separator + mImageName)
    }

    override fun onPostExecute(bitmap: Bitmap?) {

            // A cancelled task gets null here, so a bitmap that did arrive is replaced by the
            // people placeholder in the else branch.
            var result: Bitmap? = if (isCancelled) null else bitmap

            // Null means either that downloadBitmap skipped the network because a local file
            // existed or that the download failed; both cases try the local file first.
            if (bitmap == null) {

                val imgPicture = FileUtil.getFile(mContext, mID)

                val bitmapPicture = BitmapFactory.decodeFile(imgPicture?.path)

                if (imageViewReference != null) {
                    // Returns without drawing anything if the view has already been collected.
                    val imageView = imageViewReference.get() ?: return
                    if (bitmapPicture != null) {
                        imageView?.setImageBitmap(bitmapPicture)
                    } else {

                        // PROFILE loads IMAGE_PROFILE + id and any other type, as in doInBackground,
                        // loads IMAGE_PROFILE + "shop/" + id.
                        var profileImgURL = APIService.IMAGE_PROFILE + ""
                        if ("PROFILE".equals(imageType, ignoreCase = true)) {
                            profileImgURL = profileImgURL + mID
                        } else {
                            profileImgURL = profileImgURL+ "shop/" + mID
                        }

                        Glide.with(mContext)
                                ?.load(profileImgURL)
                                ?.asBitmap()
                                ?.centerCrop()
                                ?.placeholder(R.drawable.people)
                                ?.into(object : BitmapImageViewTarget(imageView) {
                                    // Overrides the default binding so the loaded bitmap is
                                    // wrapped in a circular RoundedBitmapDrawable before it is
                                    // set.
                                    override fun setResource(resource: Bitmap) {
                                        val circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.resources!!, resource)
                                        circularBitmapDrawable.isCircular = true
                                        imageView?.setImageDrawable(circularBitmapDrawable)
                                    }
                                })
                    }
                }
            } else {
                if (imageViewReference != null) {
                    val imageView = imageViewReference.get()
                    if (imageView != null) {

                        if (result != null) {
                            imageView.setImageBitmap(result)
                        } else {
                            val drawable = imageView.context.resources.getDrawable(R.drawable.people)
                            imageView.setImageDrawable(drawable)
                        }
                    }
                }


            }

    }


    /**
     * Writes the bitmap as JPEG at quality 40 on a new thread to the path from getOutputMediaFile;
     * an IOException is swallowed and leaves no feedback.
     */
    private fun storeImage(image: Bitmap) {

        val cacheThread = Thread(Runnable {
            val pictureFile = getOutputMediaFile()
            if (pictureFile != null) {
                try {
                    val fos = FileOutputStream(pictureFile)
                    image.compress(Bitmap.CompressFormat.JPEG, 40, fos)
                    fos.close()
                } catch (e: IOException) {
                }
            }
        })
        cacheThread.start()
    }

    /**
     * Returns null with no request when a non-empty file for mID already exists, so onPostExecute
     * shows that file instead.
     */
    private fun downloadBitmap(url: String): Bitmap? {
        val file = FileUtil.getFile(mContext, mID)
        if (file != null && file.length() > 0) {
            return null
        }
        val owner = CacheUtils.getLoginUser()
        try {
            val urlConnection : HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                // Credentials come from the logged-in user, sent as Basic
                // Base64("userId:password") with NO_WRAP so no line break enters the header.
                urlConnection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((owner.userId + ":" + owner.password).toByteArray(), Base64.NO_WRAP));
                urlConnection.setRequestProperty("authType","basic")
            try {
                // Only HTTP 200 is decoded; any other status, and any exception in either try,
                // ends in null.
                val statusCode = urlConnection.responseCode
                //Obtain the response from server.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    val inputStream = urlConnection.inputStream
                    if (inputStream != null) {
                        return BitmapFactory.decodeStream(inputStream)
                    }
                }
            } catch (ex: Exception) {
            } finally {
                // Disconnects in finally, after the stream has been decoded inside the try.
                urlConnection.disconnect()
            }
        } catch (ex: Exception) {
        }

        return null
    }
}
