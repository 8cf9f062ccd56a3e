/*
 * Stand-in for the analytics service, which can't be had here: it logs each event and screen,
 * with its data, under the tag "Analytics".
 */
package utils

import android.content.Context
import android.util.Log

object Analytics {

    fun trackEvent(name: String, params: Map<String, String>) {
        Log.i("Analytics", "event $name $params")
    }

    fun logScreen(context: Context, name: String) {
        Log.i("Analytics", "screen $name")
    }
}
