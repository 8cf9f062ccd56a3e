/*
 * Runs the app's main screens under Robolectric and prints what each shows. It covers the settings
 * screen for a signed-in user with a file avatar, the result of tapping the update row, and the ad
 * page before and after its countdown. idle advances looper time and also sleeps in real time, so
 * background work can post back before anything is printed; show prints the visible views depth
 * first.
 */
package com.games.yikegames

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.games.yikegames.ui.activity.AdActivity
import com.games.yikegames.ui.activity.MrecActivity
import com.games.yikegames.ui.mine.activity.SettingActivity
import navigation.UpgradeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/**
 * The README's start, in Robolectric: the launcher for a signed-in user, a tap on the update row,
 * then AdActivity and its MREC page, printing what each shows. Runs only when -Dtest names it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val avatar = File.createTempFile("avatar", ".png")
        ImageIO.write(BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", avatar)
        // commit writes at once, so the screen reads these values when it is created; the avatar
        // is a file URI, so no network is needed to load it.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("nickname", "Player")
            .putString("avatar", avatar.toURI().toString()).putString("token", "1").commit()

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val settings = Robolectric.buildActivity(SettingActivity::class.java, launch).setup().get()
        show(settings, 1)
        settings.binding.clSetVersion.performClick()
        idle(3)
        println("Update row tapped; toast: ${ShadowToast.getTextOfLatestToast()}")
        // The result is built as the upgrade screen only if the tap started a screen; a no-update
        // result shows only the toast.
        shadowOf(settings).nextStartedActivity?.let { show(Robolectric.buildActivity(UpgradeActivity::class.java, it).setup().get(), 0) }

        val ad = Robolectric.buildActivity(AdActivity::class.java).setup().get()
        val mrec = Robolectric.buildActivity(MrecActivity::class.java, shadowOf(ad).nextStartedActivity).setup().get()
        show(mrec, 0)
        // Idles six more seconds, past the five-second countdown, to print the page after the
        // countdown ends.
        show(mrec, 6)
    }

    /**
     * Each of the seconds×10 steps moves looper time by 100 ms and sleeps 100 ms, so idle(3) makes
     * 30 steps, about 3 s of each.
     */
    private fun idle(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun show(activity: Activity, afterSeconds: Int) {
        idle(afterSeconds)
        println("== ${activity.javaClass.simpleName} after $afterSeconds s:")
        show(activity.findViewById<View>(android.R.id.content)!!)
    }

    private fun show(view: View) {
        // Skips GONE and INVISIBLE subtrees. TextView is matched before ImageView and ViewGroup,
        // so buttons print as text.
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is TextView -> println("  " + view.text.toString().replace("\n", " | "))
            is ImageView -> println("  [image ${if (view.drawable == null) "empty" else "loaded"}]")
            is ViewGroup -> for (i in 0 until view.childCount) show(view.getChildAt(i))
        }
    }
}
