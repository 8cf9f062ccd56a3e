/*
 * Shows a full-screen medium rectangle ad with a banner below it, and keeps the user on the page
 * for a short countdown before they can close it. initView starts the ad load and the countdown,
 * and initData loads the banner. A chain of main-thread ticks then counts down to a skip label and
 * a close icon. Destroying the page stops pending ticks, destroys both ads, finishes AdActivity
 * and posts a page-finished event. On Android O, translucent windows get their fixed orientation
 * cleared and later orientation requests ignored.
 */
package com.games.yikegames.ui.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View

import com.blankj.utilcode.util.ActivityUtils
import com.games.yikegames.R
import com.games.yikegames.base.BaseActivity
import com.jeremyliao.liveeventbus.LiveEventBus

import databinding.ActivityMrecBinding

import ads.AdManager

class MrecActivity : BaseActivity<ActivityMrecBinding>(R.layout.activity_mrec) {
    /**
     * Carries every countdown tick. onDestroy clears it so that no tick touches the binding after
     * the page is gone.
     */
    private var countdownHandler = Handler(Looper.getMainLooper())
    /**
     * Seconds still left on the countdown. initView resets it to 5 each time.
     */
    private var countdown = 5
    override fun initView() {
        AdManager.loadMrecAd(this, binding.flAdContainer)

        binding.ivClose.visibility = View.GONE
        countdown = 5
        binding.tvCountdown.text = "${countdown}s"

        // The first tick runs after 800 ms and later ticks run every 1000 ms. From 5 the label
        // reads 4s at 1.8 s, and the skip controls appear at 5.8 s.
        countdownHandler.postDelayed({ startCountdown(this) }, 800)
    }

    override fun initData() {
        AdManager.loadBannerAd(this,binding.flBanner)
    }

    private fun startCountdown(activity: MrecActivity) {
            activity.scheduleCountdown()
    }

    private fun scheduleCountdown() {
        countdownHandler.postDelayed({ tick(this) }, 1000)
    }

    /**
     * Counts down by one and schedules the next tick while time remains. At zero it stops
     * rescheduling and turns on both exit controls.
     */
    private fun tick(activity: MrecActivity) {
        activity.countdown--
        if (activity.countdown>0) {
            activity.binding.tvCountdown.text="${activity.countdown}s"
            activity.scheduleCountdown()
        } else {
            activity.binding.tvCountdown.text=activity.resources.getString(R.string.skip)
            activity.binding.tvCountdown.setOnClickListener { onTimerClick(activity) }
            activity.binding.ivClose.visibility=View.VISIBLE
            activity.binding.ivClose.setOnClickListener { onCloseClick(activity) }
        }
    }

    /**
     * Runs only from onDestroy, so the ads are destroyed and the event is posted whichever control
     * closed the page.
     */
    private fun releaseAds() {
        AdManager.destroyMrecAd()
        AdManager.destroyBannerAd()
        //销毁界面
        ActivityUtils.finishActivity(AdActivity::class.java)
        //关闭页面回传事件
        LiveEventBus.get<String>("event_mrec_finish_page").post("")
    }

    private fun onTimerClick(activity: MrecActivity) {
        activity.finish()
    }

    private fun onCloseClick(activity: MrecActivity) {
        activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation reset applies only when the API level equals O and the window is
        // translucent or floating.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isWindowTranslucent) {
                forceUnspecifiedOrientation()
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun finish()
    {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * Ignores the given animation ids and always passes 0, 0, so every transition from this page
     * has no animation.
     */
    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        countdownHandler.removeCallbacksAndMessages(null)
        releaseAds()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Swallows the back key on press, so the page can only be left through the skip label or
        // the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Uses reflection to set the activity's own ActivityInfo orientation to unspecified. It
     * returns true on success and false after printing any exception.
     */
    private fun forceUnspecifiedOrientation(): Boolean {
        try {
            val mActivityInfo = Activity::class.java.getDeclaredField("mActivityInfo")
            mActivityInfo.isAccessible = true
            (mActivityInfo[this] as ActivityInfo).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            mActivityInfo.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Uses the same test as onCreate. Orientation requests are dropped only on O with a
        // translucent window, and all other cases pass through.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isWindowTranslucent)
            super.setRequestedOrientation(requestedOrientation)
    }

    private val isWindowTranslucent: Boolean
        get() {
            // Reads the platform Window styleable attributes for this activity and asks
            // ActivityInfo whether they describe a translucent or floating window. Any reflection
            // failure yields false.
            try {
                val styleableClass = Class.forName("com.android.internal.R\$styleable")
                val windowField = styleableClass.getField("Window")
                val windowStyle = windowField[null] as IntArray

                val obtainStyledAttributes = this@MrecActivity
                    .obtainStyledAttributes(windowStyle)
                val isTranslucentOrFloating = ActivityInfo::class.java
                    .getMethod("isTranslucentOrFloating", TypedArray::class.java)
                isTranslucentOrFloating.isAccessible = true
                val result = isTranslucentOrFloating
                    .invoke(null, obtainStyledAttributes) as Boolean
                isTranslucentOrFloating.isAccessible = false
                obtainStyledAttributes.recycle()

                return result
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }


}
