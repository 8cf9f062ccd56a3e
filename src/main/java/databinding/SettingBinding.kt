/*
 * Holds the settings screen's views, each looked up once from the layout root, with the title bar
 * in its own nested binding. Every lookup ends in !!, so a layout without one of these ids fails
 * while the binding is built rather than later, when the view is used.
 */
package databinding

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.games.yikegames.R

/** The views of R.layout.create_settings. */
class SettingBinding(val root: View) {
    /**
     * TitleBinding searches only inside this title-bar view, so its back icon and title must sit
     * within it.
     */
    val includeTitle = TitleBinding(root.findViewById(R.id.cl_title_bar)!!)
    val clSetAvatar: View = root.findViewById(R.id.rl_avatar)!!
    val civSetAvatar: ImageView = root.findViewById(R.id.civ_set_avatar)!!
    val clSetNickname: View = root.findViewById(R.id.rl_nickname)!!
    val tvSetNickname: TextView = root.findViewById(R.id.tv_set_nickname)!!
    val clSetSwitch: View = root.findViewById(R.id.cl_set_switch)!!
    val sbSetSwitch: CompoundButton = root.findViewById(R.id.sb_set_switch)!!
    val clSetLanguage: View = root.findViewById(R.id.cl_set_language)!!
    val clSetFeedback: View = root.findViewById(R.id.rl_Feedback_setting)!!
    val clSetAgreement: View = root.findViewById(R.id.rl_Agreement_setting)!!
    val clSetPolicy: View = root.findViewById(R.id.rl_PrivacyPolicy_setting)!!
    val clSetVersion: View = root.findViewById(R.id.rl_checkUpdate_setting)!!
    val tvSetVersion: TextView = root.findViewById(R.id.tv_set_version)!!
    val tvSetLogout: View = root.findViewById(R.id.tv_logout_setting)!!
}

/** Its title bar. */
class TitleBinding(val clTitleBar: View) {
    val ivBack: View = clTitleBar.findViewById(R.id.iv_back_setting)!!
    val tvTitle: TextView = clTitleBar.findViewById(R.id.tv_title)!!
}
