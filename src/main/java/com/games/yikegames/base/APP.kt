/*
 * Sets up the application: it stores itself as the app-wide context, initialises the utility
 * library, and holds one shared EventViewModel. That model keeps at most one loading dialog,
 * opened over the topmost activity and replacing any open one, and shows short toasts through the
 * stored context.
 */
package com.games.yikegames.base

import android.app.Application
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.Utils

class APP : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        // Lets ActivityUtils track the open activities.
        Utils.init(this)
    }

    companion object {
        /**
         * Set only in onCreate, so reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var context: Context
        val eventViewModel = EventViewModel()
    }
}

/**
 * App-wide UI events: a loading dialog over the current screen, and toasts.
 */
class EventViewModel {

    private var loading: Dialog? = null

    fun showLoading(message: String) {
        loading?.dismiss()
        loading = ProgressDialog.show(ActivityUtils.getTopActivity(), null, message)
    }

    fun dismissLoading(message: String) {
        loading?.dismiss()
        loading = null
    }

    fun showToast(message: String) {
        Toast.makeText(APP.context, message, Toast.LENGTH_SHORT).show()
    }
}
