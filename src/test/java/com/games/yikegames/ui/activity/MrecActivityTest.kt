/*
 * Tests the MREC page, opened from the intent AdActivity starts, by advancing the main looper's
 * clock through its five-second countdown. It checks the ad containers and the countdown text,
 * closing the page through the countdown text or the close icon, and that the back key does not
 * close it. The ad field keeps the AdActivity so a test can check that it finishes.
 */
package com.games.yikegames.ui.activity

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MrecActivityTest {

    private lateinit var ad: AdActivity

    private fun openMrec(): ActivityController<MrecActivity> {
        ad = Robolectric.buildActivity(AdActivity::class.java).setup().get()
        return Robolectric.buildActivity(MrecActivity::class.java, shadowOf(ad).nextStartedActivity).setup()
    }

    /**
     * Six seconds runs past the five-second countdown, after which the text reads Skip and the
     * close icon shows.
     */
    private fun countDown(page: MrecActivity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals("Skip", page.binding.tvCountdown.text.toString())
        assertEquals(View.VISIBLE, page.binding.ivClose.visibility)
    }

    @Test
    fun showsAdsAndCountsDownToSkip() {
        val page = openMrec().get()
        val binding = page.binding
        assertEquals("MREC ad (stand-in)", (binding.flAdContainer.getChildAt(0) as TextView).text)
        assertEquals("Banner ad (stand-in)", (binding.flBanner.getChildAt(0) as TextView).text)
        assertEquals("5s", binding.tvCountdown.text.toString())
        // The countdown drops once per second: after 4.9 s four ticks have passed, so 5s reads 1s
        // and the close icon stays hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        assertEquals("1s", binding.tvCountdown.text.toString())
        assertEquals(View.GONE, binding.ivClose.visibility)
        countDown(page)
    }

    @Test
    fun skipAndCloseFinishAndReleaseEverything() {
        for (control in listOf<(MrecActivity) -> View>({ it.binding.tvCountdown }, { it.binding.ivClose })) {
            val controller = openMrec()
            val page = controller.get()
            countDown(page)
            val finished = mutableListOf<String>()
            val observer = Observer<String> { finished.add(it) }
            // Registered only after the countdown, so it counts only events from the tap and
            // teardown. It is removed before the checks so that it cannot see the next iteration.
            LiveEventBus.get<String>("event_mrec_finish_page").observeForever(observer)

            control(page).performClick()
            assertTrue(page.isFinishing)
            controller.pause().stop().destroy()

            LiveEventBus.get<String>("event_mrec_finish_page").removeObserver(observer)
            // Exactly one finish event, with an empty payload; both containers are emptied and
            // AdActivity finishes as well.
            assertEquals(listOf(""), finished)
            assertEquals(0, page.binding.flAdContainer.childCount)
            assertEquals(0, page.binding.flBanner.childCount)
            assertTrue(ad.isFinishing)
        }
    }

    @Test
    fun backKeyDoesNotClose() {
        val page = openMrec().get()
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(page.isFinishing)
    }
}
