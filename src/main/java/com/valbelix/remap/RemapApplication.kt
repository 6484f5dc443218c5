package com.valbelix.remap

import android.app.Application
import io.paperdb.Paper

/**
 * The app's start: sets up Paper storage once, before any screen reads the stored user.
 */
class RemapApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        Paper.init(this)
    }
}
