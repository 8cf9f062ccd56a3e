/*
 * Stand-in for the ad service, which is not rebuilt here. Loading an ad puts a plain placeholder,
 * labelled as a stand-in ad, into the given container; destroying that ad takes it out again.
 */
package ads

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object AdManager {

    private val ads = mutableMapOf<String, View>()

    fun loadMrecAd(activity: Activity, container: ViewGroup) = load("MREC", activity, container)

    fun loadBannerAd(activity: Activity, container: ViewGroup) = load("Banner", activity, container)

    fun destroyMrecAd() = destroy("MREC")

    fun destroyBannerAd() = destroy("Banner")

    private fun load(kind: String, activity: Activity, container: ViewGroup) {
        ads[kind] = TextView(activity).apply {
            text = "$kind ad (stand-in)"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.LTGRAY)
            container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun destroy(kind: String) {
        ads.remove(kind)?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }
}
