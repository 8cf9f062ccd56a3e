/*
 * Builds the settings screen. initView wires most rows to one shared click listener that logs
 * analytics and opens other screens. initData fills the switch, nickname and avatar, and
 * subscribes to event-bus updates for them. Checking for updates either reuses a version-control
 * result cached in UserManager.config or asks SettingViewModel to fetch one; the fetched response
 * reaches LoadingResponseCollector, which caches it and calls back into handleVersionControl.
 * Permission results go to PermissionHelper, which calls back onPermissionsGranted or
 * onPermissionsDenied on this activity, and logging out clears cookies and stored login data
 * before opening the login entry screen.
 */
package com.games.yikegames.ui.mine.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import androidx.activity.viewModels
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ObjectUtils
import com.games.yikegames.R
import com.games.yikegames.base.APP
import com.games.yikegames.base.BaseActivity
import com.games.yikegames.logic.model.CheckAppBean
import com.games.yikegames.logic.model.ConfigBean
import com.games.yikegames.logic.model.VersionControlBean
import com.games.yikegames.logic.model.WebBean
import com.games.yikegames.ui.login.activity.LoginPreActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.safedk.android.utils.Logger
import databinding.SettingBinding
import manager.SwitchSettings
import manager.UserManager
import navigation.Navigator
import permission.PermissionHelper
import pub.devrel.easypermissions.AppSettingsDialog
import utils.Analytics
import utils.ImageLoader
import utils.launchWithLifecycle
import viewmodel.SettingViewModel

class SettingActivity : BaseActivity<SettingBinding>(R.layout.create_settings) , PermissionHelper.PermissionCallback{

    companion object {
        /**
         * Goes through safeStartActivity, so every launch of this screen is logged first.
         */
        fun start(context: Context) {
            safeStartActivity(
                context,
                Intent(context, SettingActivity::class.java)
            )
        }

        // Logs the call, then starts the activity; a null intent is ignored
        fun safeStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity; its responseFlow is collected in initData, and fetchVersionControl
     * is triggered from the update row.
     */
    private val viewModel by viewModels<SettingViewModel>()

    /**
     * Only grants that arrive under this code can reach onCameraPermissionGranted.
     */
    private val cameraRequestCode = 1001

    //这里可以拿到code做下一步处理
    private fun onResultReceived(code: String) {

    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtils.e("权限获取")
        // This activity is passed as the callback, so the outcome lands in onPermissionsGranted or
        // onPermissionsDenied below.
        PermissionHelper.forwardResult(
            requestCode,
            permissions,
            grantResults,
            this
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a string extra under "result" is read; a null intent or a missing extra leaves this
        // null, and nothing is forwarded.
        val extras = data?.getStringExtra("result")

        LogUtils.d("stringExtra",extras)
        if (extras != null) {
            onResultReceived(extras)
        }
    }

    private fun onCameraPermissionGranted() {

    }
    override fun onPermissionsGranted(requestCode: Int, list: MutableList<String>) {
        // Grants for any other request code are ignored; the break makes the callback run at most
        // once, even if CAMERA appears twice in the list.
        if (requestCode == cameraRequestCode) {
            for (s in list) {
                if (Manifest.permission.CAMERA == s) {
                    onCameraPermissionGranted()
                    break
                }
            }
            return
        }
    }
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog is built only for a permanent denial; any other denial does nothing
        // here.
        if (PermissionHelper.isPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setThemeResId(R.style.AppSettingsDialogTheme)
                .build()
                .show()
        }
    }
    override fun initData() {

        // The stored state is applied before the listener is attached, so restoring it does not
        // write it back through SwitchSettings.
        binding.sbSetSwitch.setChecked(SwitchSettings.isEnabled())

        // 监听开关变化
        binding.sbSetSwitch.setOnCheckedChangeListener { _, isChecked ->
            SwitchSettings.setEnabled(isChecked)
        }


        binding.tvSetNickname.setText(UserManager.nickname)


        // Both observers are bound to this activity's lifecycle, so avatar and name changes posted
        // from other screens refresh these views while it is alive.
        LiveEventBus.get<String>("event_game_avatar").observe(this) {
            ImageLoader.loadAvatar(  binding.civSetAvatar ,it)
        }

        LiveEventBus.get<String>("event_game_name").observe(this) {
            binding.tvSetNickname.setText(it)
        }




        // Only a stored avatar is loaded; the response collection below runs either way.
        if (!ObjectUtils.isEmpty(UserManager.avatar))
            ImageLoader.loadAvatar(binding.civSetAvatar, UserManager.avatar)

        // These are passed to LoadingResponseCollector: show false means no loading dialog on
        // start or completion, and getErrorInfo false keeps failures away from ErrorHandler.
        val show = false
        val message = "loading..."
        val setLoading = false
        val getErrorInfo = false
        // Collection is tied to the lifecycle; each response of the version-control fetch goes to
        // the collector, which on success calls handleVersionControl.
        launchWithLifecycle {
            viewModel.responseFlow().collect(
                LoadingResponseCollector(
                    show,
                    message,
                    setLoading,
                    getErrorInfo,
                     this@SettingActivity
                )
            )
        }
    }

    /**
     * Serves both the cached path in the click listener and the fetch path in
     * LoadingResponseCollector. A null result is ignored, and only is_upgrade "1" opens the
     * upgrade screen; any other value, null included, shows the version-control toast. Missing
     * text fields become "" and upgrade_type becomes "0", so {is_upgrade "1", title null,
     * upgrade_type null} opens the upgrade screen with version_desc "" and upgrade_type "0".
     */
    internal fun handleVersionControl(result: VersionControlBean?) {
        if (result != null) {
            try {
                if (result.is_upgrade == "1") {
                    val title = result.title ?: ""
                    val version_name = result.version_name ?: ""
                    val upgrade_type = result.upgrade_type ?: "0"
                    val remark = result.content ?: ""


                    val bean = CheckAppBean(
                        version_desc =title,
                        version_name = version_name,
                        upgrade_type = upgrade_type,
                        remark = remark
                    )
                    Navigator.openUpgrade(this@SettingActivity, bean)
                } else {
                    APP.eventViewModel.showToast(this@SettingActivity.resources.getString(R.string.str_version_control))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initView() {

        // Pushes the title bar down by the status bar height so it is not drawn under it.
        BarUtils.addMarginTopEqualStatusBarHeight(binding.includeTitle.clTitleBar)

        //导航栏
        binding.includeTitle.tvTitle.setText(getString(R.string.setting))


        val activity = this@SettingActivity
        // One listener serves every row and dispatches on view id; ids not matched here do
        // nothing.
        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.iv_back_setting -> {
                    finish()

                }

                R.id.rl_checkUpdate_setting -> {
                    val report = HashMap<String, String>()
                    Analytics.trackEvent("update_click",report)
                    Analytics.logScreen(APP.context, "checkAppUpdate")
                    try {
                        val data_config: ConfigBean = UserManager.config
                        // A null cache triggers a fetch whose answer comes back through the
                        // collector started in initData, is stored in the config, and is then
                        // reused on later clicks.
                        if (data_config.innner_version_control == null) {
                            viewModel.fetchVersionControl()
                        } else {
                            data_config.innner_version_control?.let { handleVersionControl(it) }
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


                R.id.tv_logout_setting -> {
                    val report = HashMap<String, String>()
                    // Any login type other than "facebook", null included, is reported as
                    // "google".
                    if (UserManager.loginType ==  "facebook"){
                        report.put("login_method", "facebook")

                    }else{
                        report.put("login_method", "google")
                    }
                    Analytics.trackEvent("sign_out_click",report)
                    // Both events are sent before logout runs, so the success event does not
                    // depend on any step of logout.
                    Analytics.trackEvent("log_out_success",report)
                    // 登出
                    logout(activity)
                }

                R.id.rl_Agreement_setting -> {
                    //用户协议
                    Analytics.logScreen(APP.context, "agreement")
                    // Opens the agreement page in the in-app web screen under the localized title.
                    Navigator.openWeb(WebBean(activity.resources.getString(R.string.user_agreement),
                        "https://api.studio.example/game/about.html"))
                }
                R.id.rl_Feedback_setting -> {
                    val report = HashMap<String, String>()
                    Analytics.trackEvent("feedback_click",report)
                    //用户反馈
                    FeedbackActivity.start(activity)
                }
                R.id.rl_PrivacyPolicy_setting -> {
                    //隐私政策
                    Analytics.logScreen(APP.context, "policy")
                    Navigator.openWeb( WebBean(activity.resources.getString(R.string.privacy_policy),
                        "https://api.studio.example/game/policy.html"))
                }

                R.id.rl_nickname -> {
                    val report = HashMap<String, String>()
                    Analytics.trackEvent("nickname_click",report)
                    Analytics.logScreen(APP.context, "nickname")
                    NickNameActivity.start(activity)
                }
                R.id.rl_avatar -> {
                    val report = HashMap<String, String>()
                    Analytics.trackEvent("avatar_click",report)
                    Analytics.logScreen(APP.context, "avatar")
                    AvatarActivity.start(activity)
                }

            }
        }



        binding.includeTitle.ivBack.setOnClickListener(clickListener)
        binding.clSetAgreement.setOnClickListener(clickListener)
        binding.clSetVersion.setOnClickListener(clickListener)
        binding.clSetPolicy.setOnClickListener(clickListener)
        binding.clSetNickname.setOnClickListener(clickListener)
        binding.tvSetLogout.setOnClickListener(clickListener)

        binding.clSetAvatar.setOnClickListener(clickListener)
        binding.clSetFeedback.setOnClickListener(clickListener)

        // 版本号
        binding.tvSetVersion.setText("v1.2.46_google")
        binding.tvSetNickname.setText(UserManager.nickname)



        binding.clSetVersion.setVisibility(View.VISIBLE)

        // 是否显示切换按钮
        binding.clSetSwitch.setVisibility(View.GONE)

        // 验证登录状态
        if (!UserManager.isLoggedIn()) {
            binding.tvSetLogout.setVisibility(View.GONE)
        }

        // The language row has its own listener rather than the shared one.
        binding.clSetLanguage.setOnClickListener(View.OnClickListener { v: View ->
            onLanguageClick(
                activity,
                v
            )
        })

    }

    private fun onLanguageClick(activity: SettingActivity, v: View) {
        val report = HashMap<String, String>()
        Analytics.trackEvent("language_click",report)
        LanguageActivity.start(activity)
    }

    /**
     * Posts the exit event, clears WebView cookies, wipes stored login info, then opens the login
     * entry screen; this activity is not finished here.
     */
    private fun logout(activity: SettingActivity) {
        Analytics.logScreen(APP.context, "logout")

        LiveEventBus.get<String>("event_exit_login").post("exit")


        // 删除所有的Cookies
        val cookieManager = CookieManager.getInstance()


        cookieManager?.removeAllCookie()



        // 清除会话cookies
        cookieManager.removeSessionCookie()

        // 确保立即应用更改
        cookieManager.flush()


        // 清空本地登录信息
        UserManager.clearLoginInfo()

        LoginPreActivity.start(activity)
    }


}
