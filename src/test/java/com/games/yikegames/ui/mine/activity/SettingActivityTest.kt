/*
 * Tests the settings screen under Robolectric, opened the way the app opens it and seeded through
 * the "user" preferences. Clicks are checked through the intents they record: nextStarted removes
 * one each time, so the next read gets the next intent or null. waitFor keeps idling the main
 * looper while work on other threads finishes, such as avatar loads and the version request. The
 * update tests point the version request at an HTTP server through a system property and cover a
 * cached result, a fetched upgrade, no upgrade and a failed request.
 */
package com.games.yikegames.ui.mine.activity

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.BarUtils
import com.games.yikegames.R
import com.games.yikegames.logic.model.CheckAppBean
import com.games.yikegames.logic.model.ConfigBean
import com.games.yikegames.logic.model.VersionControlBean
import com.games.yikegames.logic.network.model.CompletionResponse
import com.games.yikegames.logic.network.model.FailureResponse
import com.games.yikegames.logic.network.model.StartResponse
import com.games.yikegames.ui.login.activity.LoginPreActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import manager.SwitchSettings
import manager.UserManager
import navigation.UpgradeActivity
import navigation.WebActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity
import server.startVersionServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

// Opens the settings screen through SettingActivity.start, as the app's other screens do.
private fun openSettings(user: Map<String, String> = emptyMap()): SettingActivity {
    // Each pair is written as a string and committed at once, so the screen sees it on creation;
    // the default empty map stores nothing.
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
    user.forEach { (key, value) -> prefs.putString(key, value) }
    prefs.commit()
    // A plain activity records the intent that SettingActivity.start sends, and the screen is
    // built from it, so start's intent is tested too.
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    SettingActivity.start(caller)
    val intent = shadowOf(caller).nextStartedActivity
    return Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
}

// Runs the main looper until work from other threads makes condition hold.
private fun waitFor(condition: () -> Boolean) {
    // Gives up after 5 s of wall time and then fails on the final check; the short sleep lets
    // background threads run between idles.
    val end = System.currentTimeMillis() + 5000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue(condition())
}

/**
 * Returns and removes the oldest recorded started intent, or null when none is left.
 */
private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

private fun startedName(activity: Activity) = nextStarted(activity)?.component?.className

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * A new 8×8 PNG for each test instance; its file URI works as an avatar URL with no network.
     */
    private val avatarFile = File.createTempFile("avatar", ".png").apply {
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this)
    }

    @Test
    fun opensWithStoredStateAndStoresSwitch() {
        SwitchSettings.setEnabled(true)
        val activity = openSettings(mapOf("nickname" to "Ann", "avatar" to avatarFile.toURI().toString()))
        val binding = activity.binding

        assertEquals("Setting", binding.includeTitle.tvTitle.text.toString())
        val titleMargin = (binding.includeTitle.clTitleBar.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // Checked to be positive first, so the equality below cannot pass with both values at
        // zero.
        assertTrue(titleMargin > 0)
        assertEquals(BarUtils.getStatusBarHeight(), titleMargin)
        assertEquals("v1.2.46_google", binding.tvSetVersion.text.toString())
        assertEquals("Ann", binding.tvSetNickname.text.toString())
        // With no token stored, the switch row and the logout row are hidden; the switch still
        // reflects the stored value.
        assertEquals(ViewGroup.GONE, binding.clSetSwitch.visibility)
        assertEquals(ViewGroup.GONE, binding.tvSetLogout.visibility)
        // The avatar loads off the main thread, so its drawable appears only after the loader
        // posts it back.
        waitFor { binding.civSetAvatar.drawable != null }

        assertTrue(binding.sbSetSwitch.isChecked)
        binding.sbSetSwitch.performClick()
        assertFalse(SwitchSettings.isEnabled())
    }

    @Test
    fun backIconClosesTheScreen() {
        val activity = openSettings()
        activity.binding.includeTitle.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutReportsClearsAndOpensLogin() {
        // The token signs the user in, and login_type is the login method that the analytics
        // events below must report.
        val activity = openSettings(mapOf("token" to "t", "login_type" to "facebook", "nickname" to "Ann"))
        val exits = mutableListOf<String>()
        val observer = Observer<String> { exits.add(it) }
        LiveEventBus.get<String>("event_exit_login").observeForever(observer)
        CookieManager.getInstance().setCookie("https://api.studio.example", "session=1")
        // Cleared so that only log lines from the logout click are counted.
        ShadowLog.clear()

        activity.binding.tvSetLogout.performClick()

        LiveEventBus.get<String>("event_exit_login").removeObserver(observer)
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertTrue(events.contains("event sign_out_click {login_method=facebook}"))
        assertTrue(events.contains("event log_out_success {login_method=facebook}"))
        // One exit event with the text exit. After that the cookie is gone, and nickname reads its
        // empty default because the user data is cleared.
        assertEquals(listOf("exit"), exits)
        assertNull(CookieManager.getInstance().getCookie("https://api.studio.example"))
        assertFalse(UserManager.isLoggedIn())
        assertEquals("", UserManager.nickname)
        assertEquals(LoginPreActivity::class.java.name, startedName(activity))
    }

    @Test
    fun agreementAndPolicyOpenTheirPages() {
        val activity = openSettings()
        val pages = mapOf(
            activity.binding.clSetAgreement to (R.string.user_agreement to "https://api.studio.example/game/about.html"),
            activity.binding.clSetPolicy to (R.string.privacy_policy to "https://api.studio.example/game/policy.html")
        )
        for ((row, page) in pages) {
            row.performClick()
            // Builds the web screen from the intent the click recorded, consuming it so the next
            // row's click is read next.
            val web = Robolectric.buildActivity(WebActivity::class.java, nextStarted(activity)).setup().get()
            assertEquals(activity.getString(page.first), web.title.toString())
            // WebActivity sets the WebView itself as its content, so it is the content frame's
            // first child.
            val view = (web.findViewById<ViewGroup>(android.R.id.content)!!).getChildAt(0) as WebView
            assertEquals(page.second, shadowOf(view).lastLoadedUrl)
        }
    }

    @Test
    fun rowsOpenTheirScreens() {
        val activity = openSettings()
        val screens = mapOf(
            activity.binding.clSetFeedback to FeedbackActivity::class.java,
            activity.binding.clSetNickname to NickNameActivity::class.java,
            activity.binding.clSetAvatar to AvatarActivity::class.java,
            activity.binding.clSetLanguage to LanguageActivity::class.java
        )
        for ((row, screen) in screens) {
            row.performClick()
            assertEquals(screen.name, startedName(activity))
        }
    }

    @Test
    fun eventBusRefreshesNicknameAndAvatar() {
        val activity = openSettings()
        LiveEventBus.get<String>("event_game_name").post("Bob")
        LiveEventBus.get<String>("event_game_avatar").post(avatarFile.toURI().toString())
        // Delivers the posted events on the main looper; the nickname updates at once, while the
        // avatar still loads on another thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bob", activity.binding.tvSetNickname.text.toString())
        waitFor { activity.binding.civSetAvatar.drawable != null }
    }

    @Test
    fun permanentDenialOpensTheAppSettingsDialog() {
        val activity = openSettings()
        // A denied camera result for request 1001 must start the easypermissions settings-dialog
        // holder; building that holder from the intent shows the dialog in AppSettingsDialogTheme.
        activity.onRequestPermissionsResult(
            1001, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        val intent = nextStarted(activity)!!
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(AppSettingsDialogHolderActivity::class.java, intent).setup()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(R.style.AppSettingsDialogTheme, (dialog.context as android.view.ContextThemeWrapper).themeResId)
    }

    @Test
    fun safeStartActivityLogsThenStarts() {
        val activity = openSettings()
        ShadowLog.clear()
        // Both calls log under the tag, even the one with a null intent, but only the first starts
        // a screen, so no intent is left once that one is read.
        SettingActivity.safeStartActivity(activity, Intent(activity, FeedbackActivity::class.java))
        SettingActivity.safeStartActivity(activity, null)
        assertEquals(2, ShadowLog.getLogsForTag("SafeDK").size)
        assertEquals(FeedbackActivity::class.java.name, startedName(activity))
        assertNull(nextStarted(activity))
    }

    private var server: HttpServer? = null

    // Points the app at a version server stand-in.
    private fun serve(latest: String, path: String = "") {
        // Port 0 takes any free port. The bean offers version latest with a title, upgrade type 1
        // and content. The property sends the request there, with path put in front of the
        // request's own path.
        server = startVersionServer(0, VersionControlBean(null, "Big update", latest, "1", "Faster games"))
        System.setProperty("yikegames.api", "http://127.0.0.1:${server!!.address.port}$path")
    }

    @After
    fun stopServer() {
        server?.stop(0)
        System.clearProperty("yikegames.api")
    }

    // A signed-in user without a stored avatar taps the update row.
    private fun clickUpdate(): SettingActivity {
        // A token signs the user in; with no avatar stored, no image load runs alongside the
        // update check.
        val activity = openSettings(mapOf("token" to "t"))
        activity.binding.clSetVersion.performClick()
        return activity
    }

    @Test
    fun cachedResultIsReused() {
        UserManager.saveConfig(ConfigBean(VersionControlBean("1", null, "1.3.0", null, "Notes")))
        val activity = clickUpdate()
        val intent = nextStarted(activity)!!
        assertEquals(UpgradeActivity::class.java.name, intent.component!!.className)
        // The mapping traced: the null title becomes an empty description, the null upgrade type
        // becomes 0, and the content Notes becomes the remark. The screen opens at once, with no
        // wait.
        assertEquals(CheckAppBean("", "1.3.0", "0", "Notes"), intent.getSerializableExtra("bean"))
    }

    @Test
    fun fetchedUpgradeIsCachedAndOpensUpgradeScreen() {
        serve("1.3.0")
        val activity = clickUpdate()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val bean = nextStarted(activity)!!.getSerializableExtra("bean")
        // The fetched title, version, type and content become the description, name, type and
        // remark; the cached entry's is_upgrade reads 1.
        assertEquals(CheckAppBean("Big update", "1.3.0", "1", "Faster games"), bean)
        assertEquals("1", UserManager.config.innner_version_control!!.is_upgrade)
    }

    @Test
    fun fetchedNoUpgradeShowsToast() {
        // Serving the app's own version counts as no upgrade, which shows the str_version_control
        // toast.
        serve("1.2.46")
        val activity = clickUpdate()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.str_version_control), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedFetchIsLoggedAndNotCached() {
        // The /missing prefix makes the request fail; the screen only logs the failure, caches
        // nothing and starts nothing.
        serve("1.3.0", "/missing")
        val activity = clickUpdate()
        waitFor { ShadowLog.getLogs().any { it.msg.contains("请求失败") } }
        assertNull(UserManager.config.innner_version_control)
        assertNull(nextStarted(activity))
    }

    @Test
    fun collectorShowsLoadingAndReportsErrorsWhenAsked() = runBlocking {
        val activity = openSettings()
        // Each stage is emitted directly, inside runBlocking because emit suspends.
        val collector = LoadingResponseCollector(true, "loading...", false, true, activity)
        collector.emit(StartResponse)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(dialog.isShowing)
        // A failure with no code keeps the dialog up and toasts Error 1; one with code 500
        // dismisses it and toasts Error 500.
        collector.emit(FailureResponse(null, null, null))
        assertTrue(dialog.isShowing)
        assertEquals("Error 1", ShadowToast.getTextOfLatestToast())
        collector.emit(FailureResponse(500, "Server error", null))
        assertFalse(dialog.isShowing)
        assertEquals("Error 500", ShadowToast.getTextOfLatestToast())
        // A later Start opens a new dialog, and Completion then dismisses it.
        collector.emit(StartResponse)
        collector.emit(CompletionResponse)
        assertFalse((ShadowDialog.getLatestDialog() as ProgressDialog).isShowing)
    }
}
