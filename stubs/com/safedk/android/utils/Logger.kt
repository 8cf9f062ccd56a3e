/*
 * Stand-in for SafeDK's logger, which can't be had here: it logs the line under the tag "SafeDK".
 */
package com.safedk.android.utils

import android.util.Log

object Logger {

    fun d(message: String) {
        Log.d("SafeDK", message)
    }
}
