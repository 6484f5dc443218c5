package com.valbelix.loyaltylibrary.util

import android.content.Context
import android.support.v4.content.AsyncTaskLoader

/**
 * An AsyncTaskLoader that keeps its result and delivers it again while it is not reset.
 */
abstract class WrappedAsyncTaskLoader<D>(context: Context) : AsyncTaskLoader<D>(context) {

    private var data: D? = null

    override fun deliverResult(data: D?) {
        if (!isReset) {
            this.data = data
            super.deliverResult(data)
        }
    }

    override fun onStartLoading() {
        if (data != null) deliverResult(data) else forceLoad()
    }

    override fun onStopLoading() {
        cancelLoad()
    }

    override fun onReset() {
        super.onReset()
        onStopLoading()
        data = null
    }
}
